/*
 * Shows a bottom sheet of follow links, and each row opens a fixed social-media page. The Telegram
 * and Instagram rows first check with isAppAvailable that the app is installed, and if it is not
 * they only show a toast. The Facebook and Twitter rows search the link's resolvers for the app
 * and fall back to a link any viewer can handle. The YouTube row hands its link to whatever app
 * claims it. Every launch goes through the hosting Activity, so the click handlers need the
 * fragment to be attached.
 */
package com.application.koinbazar.ui

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import com.application.koinbazar.R
import com.application.koinbazar.controller.SharedPreference
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class Follow_Bottom : BottomSheetDialogFragment() {
    var mview: View? = null
    var sharedPref: SharedPreference? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
    }

    /**
     * BottomSheetDialogFragment applies this style when it builds its dialog, so the sheet takes
     * its look from BottomSheetDialogTheme.
     */
    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // onCreateView runs only while the fragment is attached, so activity is non-null here.
        sharedPref = SharedPreference(activity as Context)
        // attachToRoot is false because the fragment framework adds the returned view itself.
        mview = inflater.inflate(R.layout.fragment_follow, container, false)

        mview!!.findViewById<LinearLayout>(R.id.follow_telecommunity).setOnClickListener {
            shareTelegramCommunity("")
        }

        mview!!.findViewById<LinearLayout>(R.id.follow_telechannel).setOnClickListener {
            shareTelegramChannel("")
        }

        mview!!.findViewById<LinearLayout>(R.id.follow_fb).setOnClickListener {
            sharefb()
        }

        mview!!.findViewById<LinearLayout>(R.id.follow_twit).setOnClickListener {
           shareTwitter()
        }

        mview!!.findViewById<LinearLayout>(R.id.follow_insta).setOnClickListener {
            shareInsta()
        }
        mview!!.findViewById<LinearLayout>(R.id.follow_youtube).setOnClickListener {
            // No package is set, so any app that claims the link may open it. If no app does, the
            // exception is swallowed and nothing appears.
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://www.youtube.com/c/ExampleChannel")
                startActivity(intent)
            } catch (e: Exception) {
            }
        }

        return mview
    }

    fun shareInsta() {
        val context = requireActivity().applicationContext
        // This only confirms that the package is installed, not that it can open this URL.
        if (isAppAvailable(context, "com.instagram.android")) {
            val uri: Uri = Uri.parse("https://www.instagram.com/example_account/")
            val likeIng = Intent(Intent.ACTION_VIEW, uri)

            // This restricts resolution to the Instagram app, and the chooser then wraps that
            // single target.
            likeIng.setPackage("com.instagram.android")
            startActivity(Intent.createChooser(likeIng, "Share with"))
        } else {
            Toast.makeText(requireActivity(), "Instagram not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    fun sharefb(){
        val shareIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.page"))
        var facebookAppFound = false

        // Flags 0 lists every activity that can view the link, browsers included. The loop takes
        // the first match whose package name contains the Facebook app's package.
        val matches = requireActivity().packageManager.queryIntentActivities(shareIntent, 0)
        for (info in matches) {
            if (info.activityInfo.packageName.contains("com.facebook.katana")) {
                val activityInfo = info.activityInfo
                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                // An explicit component opens the matched activity directly instead of letting the
                // system resolve the link.
                shareIntent.component = ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name)
                facebookAppFound = true
                break
            }
        }

        if (!facebookAppFound) {
            val sharerUrl = "https://www.facebook.com/example.page"
            // The same URL is sent without a component, so any viewer, such as a browser, may
            // handle it.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl)))
        } else {
            startActivity(shareIntent)
        }
    }

    private fun shareTwitter() {
        val shareIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_account"))
        var twitterAppFound = false
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which an implicit
        // startActivity needs anyway.
        val matches = requireActivity().getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY)
        for (info in matches) {
            // This is a prefix match, so any package starting with com.twitter.android counts.
            if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
                shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name)
                twitterAppFound = true
                break
            }
        }
        if (twitterAppFound)
            startActivity(shareIntent)
        else {
            val intent = Intent()
            intent.putExtra(Intent.EXTRA_TEXT, "")
            intent.action = Intent.ACTION_VIEW
            // The fallback opens the web intent/tweet URL with an empty text value, then tells the
            // user the app was not found.
            intent.data = Uri.parse("https://twitter.com/intent/tweet?text=" )
            startActivity(intent)
            Toast.makeText(activity as Context, "Twitter app isn't found", Toast.LENGTH_LONG).show()
        }
    }

     fun shareTelegramCommunity(msg: String?) {
         val context = requireActivity().applicationContext
        // The two Telegram methods differ only in the t.me link they open.
        if (isAppAvailable(context, "org.telegram.messenger")) {
            val uri: Uri = Uri.parse("https://t.me/example_community")
            val telegram = Intent(Intent.ACTION_VIEW, uri)
            telegram.setPackage("org.telegram.messenger")
            startActivity(telegram)
        } else {
            Toast.makeText(requireActivity(), "Telegram not Installed", Toast.LENGTH_SHORT).show();
        }
    }

     fun shareTelegramChannel(msg: String?) {
         val context = requireActivity().applicationContext
        if (isAppAvailable(context, "org.telegram.messenger")) {
            val uri: Uri = Uri.parse("https://t.me/ExampleChannel")
            val telegram = Intent(Intent.ACTION_VIEW, uri)
            telegram.setPackage("org.telegram.messenger")
            startActivity(telegram)
        } else {
            Toast.makeText(requireActivity(), "Telegram not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    fun isAppAvailable(context: Context, appName: String?): Boolean {
        val pm: PackageManager = context.getPackageManager()
        return try {
            // getPackageInfo throws NameNotFoundException for an absent package. A null appName
            // throws at the !! and is caught too, so both cases return false.
            pm.getPackageInfo(appName!!, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: Exception) {
            false
        }
    }

}
