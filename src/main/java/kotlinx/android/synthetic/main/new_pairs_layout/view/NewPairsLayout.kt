package kotlinx.android.synthetic.main.new_pairs_layout.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.R

// The views of new_pairs_layout, as the retired synthetic imports gave them.
val View.top_perform_recyclerview: RecyclerView get() = findViewById(R.id.top_perform_recyclerview)
