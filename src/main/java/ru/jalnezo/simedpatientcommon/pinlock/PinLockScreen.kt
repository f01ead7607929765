/*
 * A full-screen numeric keypad that collects a fixed-length PIN and passes it to the caller in one
 * piece. Digits build up in remembered state, and a row of dots mirrors how many have been typed.
 * When the count reaches pinLength, onPin decides, and the entry is cleared whether it is accepted
 * or not. A rejection shows a message that depends on the mode.
 */
package ru.jalnezo.simedpatientcommon.pinlock

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.jalnezo.simedpatientcommon.R

/**
 * Ввод PIN-кода цифрами. Набранный код целиком уходит в onPin; false - код отвергнут (неверный или
 * не совпал с первым вводом), тогда показывается ошибка. Кнопка отпечатка - только при разблокировке.
 */
@Composable
fun PinLockScreen(
    mode: PinLockMode,
    pinLength: Int,
    onPin: (String) -> Boolean,
    fingerprintAvailable: Boolean,
    onFingerprint: () -> Unit
) {
    // Kept across recompositions; error stays visible until the next digit is typed.
    var pin by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }

    // Digits beyond pinLength are ignored. With pinLength 4, the fourth digit makes pin "1234" and
    // calls onPin("1234"). pin then returns to "" even when accepted, so the next press starts a
    // new entry.
    val onDigit = { digit: Char ->
        if (pin.length < pinLength) {
            error = null
            pin += digit
            if (pin.length == pinLength) {
                if (!onPin(pin))
                    // Only ConfirmPin gets the mismatch message; a rejection in any other mode
                    // reads as a wrong PIN.
                    error = if (mode == PinLockMode.ConfirmPin) "PIN-коды не совпадают, придумайте PIN-код заново"
                    else "Неверный PIN-код"
                pin = ""
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .clickable(enabled = false) {},
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(
            text = when (mode) {
                PinLockMode.CreatePin -> "Придумайте PIN-код"
                PinLockMode.ConfirmPin -> "Повторите PIN-код"
                else -> "Введите PIN-код"
            },
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(20.dp))
        // The accessibility text gives only the number of digits typed, never the digits
        // themselves.
        Row(
            modifier = Modifier.semantics { contentDescription = "Введено цифр: ${pin.length}" },
            horizontalArrangement = Arrangement.spacedBy(15.dp)
        ) {
            // Dots with an index below pin.length are filled. With pinLength 4 and two digits
            // typed, dots 0 and 1 are filled and dots 2 and 3 stay white.
            repeat(pinLength) {
                Box(
                    Modifier
                        .size(16.dp)
                        .border(1.dp, colorResource(R.color.colorPrimary), CircleShape)
                        .background(if (it < pin.length) colorResource(R.color.colorPrimary) else Color.White, CircleShape)
                )
            }
        }
        Text(
            modifier = Modifier.height(40.dp),
            text = error ?: "",
            color = colorResource(R.color.colorWarning)
        )
        // Each character of a row string becomes one key that passes that digit.
        listOf("123", "456", "789").forEach { row ->
            Row { row.forEach { Key(it.toString()) { onDigit(it) } } }
        }
        Row {
            // Without a fingerprint key, an 80 dp spacer fills the slot so that 0 stays under 8.
            if (fingerprintAvailable && mode == PinLockMode.UnlockPin) Key("Отпечаток", onFingerprint)
            else Spacer(Modifier.size(80.dp))
            Key("0") { onDigit('0') }
            // Erasing an empty entry leaves it empty, since dropLast on "" gives "". The error
            // message is left as it is.
            Key("Стереть") {
                pin = pin.dropLast(1)
            }
        }
    }
}

/**
 * Every key is an 80 dp clickable square. Single-character labels, the digits, get 28 sp; word
 * labels such as the erase key get 12 sp.
 */
@Composable
private fun Key(text: String, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .size(80.dp)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(text = text, fontSize = if (text.length == 1) 28.sp else 12.sp)
    }
}
