/*
 * Shows a dismissable banner with a title, body text and action button, all taken from the
 * arguments that newInstance sets. onCreate copies the arguments into fields, onCreateView
 * inflates the layout, and initUI binds the fields to it. The host reacts to the button by setting
 * onBannerClick, and the close icon sets a companion flag that later instances check.
 */
package ru.jalnezo.simedpatientcommon.profile.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import ru.jalnezo.simedpatientcommon.databinding.FragmentBannerBinding

class BannerFragment : Fragment() {
    private var title: String? = null
    private var text: String? = null
    private var btnActionText: String? = null
    /**
     * Read when the button is clicked, not when it is bound, so it can be set before or after the
     * view exists; if it is null, a click does nothing.
     */
    var onBannerClick: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            title = it.getString(ARG_TITLE)
            text = it.getString(ARG_TEXT)
            btnActionText = it.getString(ARG_BUTTON_TITLE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = ru.jalnezo.simedpatientcommon.databinding.FragmentBannerBinding.inflate(inflater, container, false)
        binding.also { initUI(it) }
        return binding.root
    }

    private fun initUI(binding: ru.jalnezo.simedpatientcommon.databinding.FragmentBannerBinding) {
        // Once any instance has been closed, every later view starts hidden, because this class
        // only ever sets the flag to true.
        if (close) {
            binding.root.visibility = View.GONE
        }
        binding.tvBannerTitle.text = title
        binding.tvBannerText.text = text
        binding.btnAction.text = btnActionText
        binding.btnAction.setOnClickListener { onBannerClick?.invoke() }
        binding.ivClose.setOnClickListener {
            binding.bannerCard.visibility = View.GONE
            close = true
        }
    }

    companion object {
        // Shared by all instances, so a closed banner stays hidden when recreated
        private var close = false
        @JvmStatic
        fun newInstance(title: String, text: String, btnText: String): BannerFragment {
            val fragment = BannerFragment()
            val args = Bundle()
            args.putString(ARG_TITLE, title)
            args.putString(ARG_TEXT, text)
            args.putString(ARG_BUTTON_TITLE, btnText)
            fragment.arguments = args
            return fragment
        }
    }
}

private const val ARG_TITLE = "title"
private const val ARG_TEXT = "text"
private const val ARG_BUTTON_TITLE = "button_text"
