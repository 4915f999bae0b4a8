/*
 * Extension properties on Fragment that find the deposit sheet's views through requireView().
 * requireView() throws when the fragment has no view, that is before onCreateView returns or after
 * onDestroyView, so these may be read only while the view exists.
 */
package kotlinx.android.synthetic.main.fragment_deposit_bottom

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.application.koinbazar.R

// The views of fragment_deposit_bottom, as the retired synthetic imports gave them.
val Fragment.depositqr: ImageView get() = requireView().findViewById(R.id.depositqr)
val Fragment.qraddress_text: TextView get() = requireView().findViewById(R.id.qraddress_text)
val Fragment.tag_text: TextView get() = requireView().findViewById(R.id.tag_text)
val Fragment.taglay: LinearLayout get() = requireView().findViewById(R.id.taglay)
val Fragment.tvtag: TextView get() = requireView().findViewById(R.id.tvtag)
