/*
 * Holds a document's guid, name, file name, data, hash and group guid as mutable strings, all
 * filled by its single constructor.
 */
package ru.jalnezo.simedpatientcommon.profile.logic.data

class EDocumentItem {
    var guid: String = ""
    var name: String = ""
    var fileName: String = ""
    var data: String = ""
    var hash: String = ""
    var groupGuid: String = ""

    /**
     * groupGuid may be omitted and then stays empty; no argument is checked.
     */
    constructor(guid: String, name: String, fileName: String, data: String, hash: String, groupGuid: String = "") {
        this.guid = guid
        this.name = name
        this.fileName = fileName
        this.data = data
        this.hash = hash
        this.groupGuid = groupGuid
    }
}
