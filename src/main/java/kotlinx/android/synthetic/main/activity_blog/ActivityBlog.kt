package kotlinx.android.synthetic.main.activity_blog

import android.app.Activity
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.R

// The views of activity_blog, as the retired synthetic imports gave them.
val Activity.blog_binan_loader: ImageView get() = findViewById(R.id.blog_binan_loader)
val Activity.blog_recycle: RecyclerView get() = findViewById(R.id.blog_recycle)
val Activity.blog_settingsback: ImageView get() = findViewById(R.id.blog_settingsback)
