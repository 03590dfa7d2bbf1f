/*
 * Runs the app's main screen, where a signed-in user earns points by watching ads and spends them
 * through a cash-out dialog. onCreate shows a loading dialog while remote config supplies the
 * per-100 rate and the cash-out cap, then builds the layout, ads, drawer and slider. Points live
 * under users/<uid> in the realtime database. valueListener copies that node into point and
 * reveals the score bar, and every ad reward writes point plus the reward back to the same node,
 * which the listener then reports again. Sign-in and sign-out also flip a loginStatus/<uid> flag,
 * and the drawer items shown depend on which of the two states the user is in.
 */
package com.lanratra.takaincome

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.daimajia.slider.library.Animations.DescriptionAnimation
import com.daimajia.slider.library.SliderLayout
import com.daimajia.slider.library.SliderTypes.BaseSliderView
import com.daimajia.slider.library.SliderTypes.TextSliderView
import com.facebook.CallbackManager
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.IdpResponse
import com.lanratra.takaincome.dialogs.CheckOutDialog
import com.lanratra.takaincome.dialogs.LoadingDialog
import com.lanratra.takaincome.models.Money
import com.lanratra.takaincome.models.Status
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.util.Calendar

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

/**
 * The activity is its own listener for drawer items, rewarded video events, checkout and slider
 * clicks, so those callbacks are the methods below rather than separate objects.
 */
class MainActivity : AppCompatActivity(),
        NavigationView.OnNavigationItemSelectedListener, RewardedVideoAdListener,
        CheckOutDialog.CheckOut,
        BaseSliderView.OnSliderClickListener {

    /**
     * Does nothing; setUpSlider gives each slide its own anonymous click listener after passing
     * this one.
     */
    override fun onSliderClick(slider: BaseSliderView?) {
    }

    private lateinit var drawerToggle: ActionBarDrawerToggle
    /**
     * Collects activity results for the share dialog; onActivityResult forwards every result to it
     * before it checks for the sign-in code.
     */
    private val callbackManager = CallbackManager.Factory.create()
    /**
     * Built when the activity is constructed; its callback is registered in onCreate, before any
     * share can be shown.
     */
    private val shareDialog = ShareDialog(this)
    /**
     * Rewarded video that gives 5 points in onRewarded. It is created and loaded in setUpAds, so
     * nothing may touch it before onCreate has run that method.
     */
    private lateinit var fivePointAd: RewardedVideoAd
    /**
     * Interstitial that credits 2 points when it is closed.
     */
    private lateinit var twoPointAd: InterstitialAd
    /**
     * Interstitial that credits 1 point when it is closed.
     */
    private lateinit var onePointAd: InterstitialAd
    /**
     * Covers the screen until the remote config fetch succeeds or fails.
     */
    private val loadingDialog = LoadingDialog()
    /**
     * Root of the per-user nodes; each user's balance is read back through the value child of
     * users/<uid>.
     */
    var database = FirebaseDatabase.getInstance().getReference("users")
    /**
     * Request code that links the sign-in result in onActivityResult to startSignIn.
     */
    private val RC_SIGN_IN = 123
    private val remoteConfig = FirebaseRemoteConfig.getInstance()
    /**
     * Balance from the last database update. Only valueListener assigns it, and the same listener
     * shows the score bar, so any code that first checks that the score bar is visible can read
     * it.
     */
    lateinit var point: Money
    lateinit var per100: String
    lateinit var maxCashOut: String
    /**
     * Copies the signed-in user's node into point and the UI on every change, including the writes
     * made by the ad rewards.
     */
    private var valueListener = object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot?) {
            // A missing value counts as 0.0. Going through toString lets whole and decimal stored
            // numbers both parse: a stored 7 becomes "7" and then 7.0.
            point = Money((snapshot!!.child("value").value ?: 0.0).toString().toDouble())
            findViewById<CardView>(R.id.scoreBar).visibility = View.VISIBLE
            // Two decimals with a P suffix, so 12.5 shows as 12.50P.
            findViewById<TextView>(R.id.score).text = "মোট ${"%.2f".format(point.value)}P"
            // The header point label is hidden while signed out, so it has to be made visible
            // again here.
            findViewById<NavigationView>(R.id.navigation)
                    .getHeaderView(0).findViewById<TextView>(R.id.point).visibility = View.VISIBLE
            findViewById<NavigationView>(R.id.navigation)
                    .getHeaderView(0).findViewById<TextView>(R.id.point).text = "${
                "%.2f".format(point.value)
            }P"
        }

        override fun onCancelled(error: DatabaseError?) {
            // Shows the database error as a toast; point and the score bar stay as they were.
            Toast.makeText(this@MainActivity, error.toString(), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Shown before anything else and dismissed only by the fetch callbacks below.
        loadingDialog.show(supportFragmentManager, "loading")
        // Developer mode, together with fetch(0) below, asks for fresh values on each launch
        // instead of a cached set.
        remoteConfig.setConfigSettings(FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build())
        // Defaults used when the fetch fails or returns no value for a key: a rate of 3.3 per 100
        // and a cap of 100.
        val config = HashMap<String, Any>()
        config.put("per_100", "3.3")
        config.put("max_cash_out", "100")
        remoteConfig.setDefaults(config)
        remoteConfig.fetch(0)
                .addOnSuccessListener(this, OnSuccessListener<Void> {
                    // Activation has to come before the getString calls, or they would still
                    // return the previously active values.
                    remoteConfig.activateFetched()
                    per100 = remoteConfig.getString("per_100")
                    maxCashOut = remoteConfig.getString("max_cash_out")
                    loadingDialog.dismiss()
                })
                .addOnFailureListener {
                    // On failure the values come from the defaults above or from whatever was
                    // activated earlier.
                    per100 = remoteConfig.getString("per_100")
                    maxCashOut = remoteConfig.getString("max_cash_out")
                    loadingDialog.dismiss()
                }

        // ShareCallback receives the share outcome through callbackManager.
        shareDialog.registerCallback(callbackManager,
                ShareCallback(this))

        // The layout must be set before setUpAds, setUpMenu and setUpSlider, because all three
        // look up views.
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        setUpAds()
        setUpMenu()
        setUpSlider()

        // Each earning button needs a signed-in user and a visible score bar, and a visible score
        // bar means point has been loaded at least once.
        findViewById<Button>(R.id.fivePoints).setOnClickListener {
            if (FirebaseAuth.getInstance().currentUser == null
                    || findViewById<CardView>(R.id.scoreBar).visibility != View.VISIBLE)
                Toast.makeText(this, "লগইন করুন", Toast.LENGTH_SHORT).show()
            else {
                if (fivePointAd.isLoaded) {
                    fivePointAd.show()
                } else {
                    // If the video is not ready, the button is hidden and a reload starts;
                    // onRewardedVideoAdLoaded shows the button again.
                    findViewById<Button>(R.id.fivePoints).visibility = View.GONE
                    fivePointAd.loadAd(getString(R.string.admob_video_id), AdRequest.Builder().build())
                }
            }
        }

        findViewById<Button>(R.id.twoPoints).setOnClickListener {
            if (FirebaseAuth.getInstance().currentUser == null
                    || findViewById<CardView>(R.id.scoreBar).visibility != View.VISIBLE)
                Toast.makeText(this, "লগইন করুন", Toast.LENGTH_SHORT).show()
            else {
                // The button is only made visible from this ad's onAdLoaded, so a click normally
                // finds a loaded ad.
                twoPointAd.show()
            }
        }

        findViewById<Button>(R.id.onePoint).setOnClickListener {
            if (FirebaseAuth.getInstance().currentUser == null
                    || findViewById<CardView>(R.id.scoreBar).visibility != View.VISIBLE)
                Toast.makeText(this, "লগইন করুন", Toast.LENGTH_SHORT).show()
            else {
                // Same as the two-point button: visibility follows onAdLoaded of onePointAd.
                onePointAd.show()
            }
        }
    }


    /**
     * Adds three image slides to the slider. Tapping a slide opens TakaActivity with a Details
     * entry under the key "details".
     */
    private fun setUpSlider() {
        val oneTaka = TextSliderView(this)
        oneTaka.description("One taka")
                .image(R.drawable.one)
                .setScaleType(BaseSliderView.ScaleType.Fit)
                .setOnSliderClickListener(this)
        oneTaka.setOnSliderClickListener(object : BaseSliderView.OnSliderClickListener {
            override fun onSliderClick(p0: BaseSliderView?) {
                startActivity<TakaActivity>("details" to Details.oneTaka)
            }
        })
        val twoTaka = TextSliderView(this)
        twoTaka.description("Two taka")
                .image(R.drawable.two)
                .setScaleType(BaseSliderView.ScaleType.Fit)
                .setOnSliderClickListener(this)
        twoTaka.setOnSliderClickListener(object : BaseSliderView.OnSliderClickListener {
            override fun onSliderClick(p0: BaseSliderView?) {
                startActivity<TakaActivity>("details" to Details.twoTaka)
            }
        })
        val fiveTaka = TextSliderView(this)
        fiveTaka.description("Five taka")
                .image(R.drawable.five)
                .setScaleType(BaseSliderView.ScaleType.Fit)
                .setOnSliderClickListener(this)
        fiveTaka.setOnSliderClickListener(object : BaseSliderView.OnSliderClickListener {
            override fun onSliderClick(p0: BaseSliderView?) {
                startActivity<TakaActivity>("details" to Details.threeTaka)
            }
        })
        // Slides appear in the order they are added: one, two, five.
        findViewById<SliderLayout>(R.id.slider).addSlider(oneTaka)
        findViewById<SliderLayout>(R.id.slider).addSlider(twoTaka)
        findViewById<SliderLayout>(R.id.slider).addSlider(fiveTaka)
        findViewById<SliderLayout>(R.id.slider).setPresetTransformer(SliderLayout.Transformer.Accordion)
        findViewById<SliderLayout>(R.id.slider).setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom)
        findViewById<SliderLayout>(R.id.slider).setCustomAnimation(DescriptionAnimation())
        // Moves to the next slide every 2000 ms.
        findViewById<SliderLayout>(R.id.slider).setDuration(2000)
    }

    /**
     * Wires the drawer toggle, then sets the menu and header to match whether a user is already
     * signed in when the activity starts.
     */
    private fun setUpMenu() {
        drawerToggle = ActionBarDrawerToggle(
                this,
                findViewById(R.id.drawer_layout),
                R.string.open, R.string.close
        )
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(drawerToggle)
        findViewById<NavigationView>(R.id.navigation).setNavigationItemSelectedListener(this)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Makes the toolbar indicator match the drawer's current open or closed state.
        drawerToggle.syncState()
        // Signed in: shows the account items and starts listening to the user's node, which later
        // reveals the score bar and the point label.
        if (FirebaseAuth.getInstance().currentUser != null) {
            findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.signIn).isVisible = false
            findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.signOut).isVisible = true
            findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.cash_out).isVisible = true
            findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.transaction).isVisible = true
            findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.share).isVisible = true
            findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.dashboard).isVisible = true
            database.child(FirebaseAuth.getInstance().currentUser?.uid)
                    .addValueEventListener(valueListener)
            // Shows the email when there is one, otherwise the phone number.
            val contact = FirebaseAuth.getInstance().currentUser?.email
                    ?: FirebaseAuth.getInstance().currentUser?.phoneNumber
            findViewById<NavigationView>(R.id.navigation)
                    .getHeaderView(0).findViewById<TextView>(R.id.contact).text = contact
            val image = findViewById<NavigationView>(R.id.navigation)
                    .getHeaderView(0).findViewById<CircleImageView>(R.id.profileImage)
            // The header photo is only replaced when the account has a photo URL; otherwise the
            // layout's image stays.
            FirebaseAuth.getInstance().currentUser?.photoUrl?.apply {
                Picasso.with(this@MainActivity)
                        .load(FirebaseAuth.getInstance().currentUser?.photoUrl).into(image)


            }
        } else {
            // Signed out: only sign-in stays among the account items, the header shows the app
            // name and launcher icon, and the point label is hidden.
            findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.signIn).isVisible = true
            findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.signOut).isVisible = false
            findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.cash_out).isVisible = false
            findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.transaction).isVisible = false
            findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.share).isVisible = false
            findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.dashboard).isVisible = false
            findViewById<NavigationView>(R.id.navigation)
                    .getHeaderView(0).findViewById<TextView>(R.id.contact).text = "Taka Income"
            findViewById<NavigationView>(R.id.navigation)
                    .getHeaderView(0).findViewById<TextView>(R.id.point).visibility = View.GONE
            Picasso.with(this)
                    .load(R.mipmap.ic_launcher)
                    .into(findViewById<NavigationView>(R.id.navigation)
                            .getHeaderView(0).findViewById<CircleImageView>(R.id.profileImage))
        }
    }

    /**
     * Loads the banner and the three reward ads. Each full-screen ad reloads itself after it is
     * closed, and its button stays hidden until that reload finishes.
     */
    private fun setUpAds() {
        findViewById<AdView>(R.id.adView).loadAd(AdRequest.Builder().build())
        fivePointAd = MobileAds.getRewardedVideoAdInstance(this)
        // The rewarded-video callbacks further down in this activity receive this ad's events.
        fivePointAd.rewardedVideoAdListener = this
        fivePointAd.loadAd(getString(R.string.admob_video_id), AdRequest.Builder().build())

        twoPointAd = InterstitialAd(this)
        twoPointAd.adUnitId = getString(R.string.interatial_add)
        twoPointAd.loadAd(AdRequest.Builder().build())
        // onAdLoaded is the only place that turns this ad's button on.
        twoPointAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                findViewById<Button>(R.id.twoPoints).visibility = View.VISIBLE
            }

            override fun onAdFailedToLoad(p0: Int) {
            }

            override fun onAdOpened() {
            }

            override fun onAdLeftApplication() {
            }

            // Closing the ad credits 2 points by writing point + 2, so 10.00 becomes 12.00.
            // valueListener then refreshes point and the labels from that write.
            override fun onAdClosed() {
                findViewById<Button>(R.id.twoPoints).visibility = View.GONE
                twoPointAd.loadAd(AdRequest.Builder().build())
                // Same guard as the buttons: while the score bar is hidden, point may not have
                // been assigned yet.
                if (FirebaseAuth.getInstance().currentUser != null
                        && findViewById<CardView>(R.id.scoreBar).visibility == View.VISIBLE) {
                    database.child(FirebaseAuth.getInstance().currentUser?.uid)
                            .setValue(Money(point.value + 2))
                    Toast.makeText(this@MainActivity, "আপনি ২ পয়েন্ট পেয়েছেন", Toast.LENGTH_SHORT).show()
                }
            }
        }

        onePointAd = InterstitialAd(this)
        onePointAd.adUnitId = getString(R.string.one_point_add)
        onePointAd.loadAd(AdRequest.Builder().build())
        onePointAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                findViewById<Button>(R.id.onePoint).visibility = View.VISIBLE
            }

            override fun onAdFailedToLoad(p0: Int) {
            }

            override fun onAdOpened() {
            }

            override fun onAdLeftApplication() {
            }

            override fun onAdClosed() {
                // Same flow as the two-point ad, but it adds 1.
                findViewById<Button>(R.id.onePoint).visibility = View.GONE
                onePointAd.loadAd(AdRequest.Builder().build())
                if (FirebaseAuth.getInstance().currentUser != null
                        && findViewById<CardView>(R.id.scoreBar).visibility == View.VISIBLE) {
                    database.child(FirebaseAuth.getInstance().currentUser?.uid)
                            .setValue(Money(point.value + 1))
                    Toast.makeText(this@MainActivity, "আপনি ১ পয়েন্ট পেয়েছেন", Toast.LENGTH_SHORT).show()
                }
            }
        }


        MobileAds.initialize(this, getString(R.string.admob_id))
    }

    /**
     * Lets the toggle open or close the drawer from the home button; every item is reported as
     * handled.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (drawerToggle.onOptionsItemSelected(item)) {
        }
        return true
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Syncs the drawer indicator again after state restore, since onCreate ran before the
        // restore.
        drawerToggle.syncState()
    }

    override fun onStart() {
        super.onStart()

    }

    override fun onStop() {
        super.onStop()
    }

    override fun onPause() {
        super.onPause()
        // The rewarded video follows the activity's pause, resume and destroy calls, as the mobile
        // ads API expects.
        fivePointAd.pause(this)
    }

    override fun onResume() {
        super.onResume()
        fivePointAd.resume(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        fivePointAd.destroy(this)
        // Removes the balance listener if a user is still signed in, so it stops updating a
        // destroyed activity.
        FirebaseAuth.getInstance().currentUser?.let { database.child(it.uid).removeEventListener(valueListener) }
    }

    /**
     * Opens the sign-in UI with email, phone, Google and Facebook providers and Smart Lock off.
     * The result comes back to onActivityResult under RC_SIGN_IN.
     */
    fun startSignIn() {
        startActivityForResult(
                AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(
                                listOf(
                                        AuthUI.IdpConfig.Builder(EmailAuthProvider.PROVIDER_ID).build(),
                                        AuthUI.IdpConfig.Builder(PhoneAuthProvider.PROVIDER_ID).build(),
                                        AuthUI.IdpConfig.Builder(GoogleAuthProvider.PROVIDER_ID).build(),
                                        AuthUI.IdpConfig.Builder(FacebookAuthProvider.PROVIDER_ID).build()
                                )
                        )
                        .setIsSmartLockEnabled(false)
                        .build(),
                RC_SIGN_IN
        )
    }

    /**
     * Handles drawer taps. It always returns true, so the tapped item is shown as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.signIn -> startSignIn()
            R.id.dashboard -> startActivity<DashboardActivity>()
            R.id.signOut -> {
                // Sign-out first writes false to loginStatus/<uid>. Only after that write succeeds
                // is the listener removed and the session ended, so the flag is cleared while the
                // uid is still known.
                FirebaseDatabase.getInstance().getReference("loginStatus/${FirebaseAuth.getInstance().currentUser?.uid}")
                        .setValue(Status(false))
                        .addOnSuccessListener {
                            // The listener has to be removed before signOut, while currentUser
                            // still gives the uid.
                            database.child(FirebaseAuth.getInstance().currentUser?.uid)
                                    .removeEventListener(valueListener)
                            AuthUI.getInstance().signOut(this)
                            findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.signIn).isVisible = true
                            findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.signOut).isVisible = false
                            findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.cash_out).isVisible = false
                            findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.transaction).isVisible = false
                            findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.share).isVisible = false
                            findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.dashboard).isVisible = false
                            // Hiding the score bar also blocks the earning buttons and cash-out,
                            // because they all test its visibility.
                            findViewById<CardView>(R.id.scoreBar).visibility = View.GONE
                            findViewById<NavigationView>(R.id.navigation)
                                    .getHeaderView(0).findViewById<TextView>(R.id.contact).text = "Taka Income"
                            findViewById<NavigationView>(R.id.navigation)
                                    .getHeaderView(0).findViewById<TextView>(R.id.point).visibility = View.GONE
                            Picasso.with(this)
                                    .load(R.mipmap.ic_launcher)
                                    .into(findViewById<NavigationView>(R.id.navigation)
                                            .getHeaderView(0).findViewById<CircleImageView>(R.id.profileImage))
                        }.addOnFailureListener {
                            Toast.makeText(this, "An error occured", Toast.LENGTH_SHORT).show()
                        }
            }
            R.id.transaction -> startActivity<TransactionActivity>()
            // There are three cases. With no user, a sign-in alert is shown. With a user whose
            // balance has not loaded yet, a retry toast is shown. Otherwise the checkout dialog
            // opens with the balance, the cap and the rate.
            R.id.cash_out -> {
                if (FirebaseAuth.getInstance().currentUser == null)
                    alert("লগইন করুন", "লগইন", SignInAlertConfig(this@MainActivity)).show()
                else if (findViewById<CardView>(R.id.scoreBar).visibility != View.VISIBLE) {
                    Toast.makeText(this@MainActivity, "কিছুক্ষণ পরে আবার চেষ্টা করুন", Toast.LENGTH_LONG).show()
                } else {
                    val checkOutDialog = CheckOutDialog()
                    val config = Bundle()
                    config.putDouble("TotalPoints", point.value)
                    config.putDouble("max_cash_out", maxCashOut.toDouble())
                    config.putDouble("per_100", per100.toDouble())
                    checkOutDialog.arguments = config
                    checkOutDialog.show(supportFragmentManager, "check_out")
                }
            }
            R.id.about -> startActivity<AboutActivity>()
            R.id.userGuide -> startActivity<UserGuideActivity>()
            // Sharing is offered once per user. If the shared node already has a child for this
            // uid, a toast is shown instead of the dialog.
            R.id.share -> {
                if (findViewById<CardView>(R.id.scoreBar).visibility == View.VISIBLE) {
                    FirebaseDatabase.getInstance().getReference("shared").addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onCancelled(p0: DatabaseError?) {
                        }

                        override fun onDataChange(snapshot: DataSnapshot?) {
                            val exists = snapshot?.hasChild(FirebaseAuth.getInstance().currentUser?.uid) ?: false
                            if (!exists) {
                                val content = ShareLinkContent.Builder()
                                        .setQuote("Taka Income")
                                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.lanratra.takaincome&hl=en"))
                                        .build()
                                // AUTOMATIC lets the share SDK pick the mode for showing the
                                // dialog.
                                shareDialog.show(content, ShareDialog.Mode.AUTOMATIC)
                            } else {
                                Toast.makeText(this@MainActivity, "আগে শেয়ার করেছেন", Toast.LENGTH_SHORT).show()
                            }
                        }
                    })
                }
            }
            R.id.rate -> {
                // Opens the store page through the market scheme. If no app handles it,
                // startActivity throws, and the catch below shows a toast.
                val uri = Uri.parse("market://details?id=$packageName")
                val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, uri)
                try {
                    startActivity(myAppLinkToMarket)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(this, "Unable to find app", Toast.LENGTH_SHORT).show()
                }
            }
            R.id.group -> {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/groups/examplegroup/"))
                startActivity(browserIntent)
            }
        }
        return true
    }

    /**
     * Gives 5 points when the video grants its reward, with the same guard and write-back as the
     * interstitials; the amount in the RewardItem is not used.
     */
    override fun onRewarded(reward: RewardItem?) {
        if (FirebaseAuth.getInstance().currentUser != null
                && findViewById<CardView>(R.id.scoreBar).visibility == View.VISIBLE) {
            database.child(FirebaseAuth.getInstance().currentUser?.uid)
                    .setValue(Money(point.value + 5))
            Toast.makeText(this@MainActivity, "আপনি ৫ পয়েন্ট পেয়েছেন", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onRewardedVideoAdLeftApplication() {
    }

    override fun onRewardedVideoAdClosed() {
        // Hidden until the reload finishes; onRewardedVideoAdLoaded shows the button again.
        findViewById<Button>(R.id.fivePoints).visibility = View.GONE
        fivePointAd.loadAd(getString(R.string.admob_video_id), AdRequest.Builder().build())
    }

    override fun onRewardedVideoAdFailedToLoad(p0: Int) {
    }

    override fun onRewardedVideoAdLoaded() {
        findViewById<Button>(R.id.fivePoints).visibility = View.VISIBLE
    }

    override fun onRewardedVideoAdOpened() {
    }

    override fun onRewardedVideoStarted() {
        Toast.makeText(this, "পয়েন্ট পাওয়ার জন্য অ্যাডটি দেখুন", Toast.LENGTH_SHORT).show()
    }


    /**
     * Handles both share and sign-in results. callbackManager gets every result first; an
     * RC_SIGN_IN result then checks the loginStatus flag before the user is treated as signed in.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            // Parsed before the result check. When the user backs out of the flow it is null; on
            // other failures it carries an error code.
            val response = IdpResponse.fromResultIntent(data)
            if (resultCode == Activity.RESULT_OK) {
                // Read once so that the flag writes below go to the uid that just signed in.
                val token = FirebaseAuth.getInstance().currentUser?.uid
                FirebaseDatabase.getInstance().getReference("loginStatus/${FirebaseAuth.getInstance().currentUser?.uid}")
                        .addListenerForSingleValueEvent(object : ValueEventListener {
                            override fun onCancelled(error: DatabaseError?) {
                                Toast.makeText(this@MainActivity, error.toString(), Toast.LENGTH_SHORT).show()
                            }

                            // If there is no node, or loggedIn is false, no session is active: the
                            // flag is set to true and the signed-in UI is built. If loggedIn is
                            // already true, another session holds the flag and this sign-in is
                            // undone.
                            override fun onDataChange(snapshot: DataSnapshot) {
                                if (snapshot.exists()) {
                                    // Uses a non-null assertion, so a node that exists but does
                                    // not map to Status throws here.
                                    val status = snapshot.getValue(Status::class.java)!!
                                    if (!status.loggedIn) {
                                        FirebaseDatabase.getInstance().getReference("loginStatus/$token").setValue(Status(true))
                                        findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.signIn).isVisible = false
                                        findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.signOut).isVisible = true
                                        findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.cash_out).isVisible = true
                                        findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.transaction).isVisible = true
                                        findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.share).isVisible = true
                                        findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.dashboard).isVisible = true
                                        database.child(FirebaseAuth.getInstance().currentUser?.uid)
                                                .addValueEventListener(valueListener)
                                        val contact = FirebaseAuth.getInstance().currentUser?.email
                                                ?: FirebaseAuth.getInstance().currentUser?.phoneNumber
                                        findViewById<NavigationView>(R.id.navigation)
                                                .getHeaderView(0).findViewById<TextView>(R.id.contact).text = contact
                                        val image = findViewById<NavigationView>(R.id.navigation)
                                                .getHeaderView(0).findViewById<CircleImageView>(R.id.profileImage)
                                        FirebaseAuth.getInstance().currentUser?.photoUrl?.apply {
                                            Picasso.with(this@MainActivity)
                                                    .load(FirebaseAuth.getInstance().currentUser?.photoUrl).into(image)


                                        }
                                    } else {
                                        // Signs out without changing the flag, which stays true
                                        // for the session that set it.
                                        AuthUI.getInstance().signOut(this@MainActivity)
                                        findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.signIn).isVisible = true
                                        findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.signOut).isVisible = false
                                        findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.cash_out).isVisible = false
                                        findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.transaction).isVisible = false
                                        findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.share).isVisible = false
                                        findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.dashboard).isVisible = false
                                        findViewById<CardView>(R.id.scoreBar).visibility = View.GONE
                                        findViewById<NavigationView>(R.id.navigation)
                                                .getHeaderView(0).findViewById<TextView>(R.id.contact).text = "Taka Income"
                                        findViewById<NavigationView>(R.id.navigation)
                                                .getHeaderView(0).findViewById<TextView>(R.id.point).visibility = View.GONE
                                        Picasso.with(this@MainActivity)
                                                .load(R.mipmap.ic_launcher)
                                                .into(findViewById<NavigationView>(R.id.navigation)
                                                        .getHeaderView(0).findViewById<CircleImageView>(R.id.profileImage))
                                        Toast.makeText(this@MainActivity, "একটি ডিভাইস থেকে একবারই লগইন করা যাবে।", Toast.LENGTH_SHORT).show()
                                    }
                                } else {
                                    // First sign-in for this uid: creates the flag with the value
                                    // true.
                                    FirebaseDatabase.getInstance().getReference("loginStatus/$token").setValue(Status(true))
                                    findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.signIn).isVisible = false
                                    findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.signOut).isVisible = true
                                    findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.cash_out).isVisible = true
                                    findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.transaction).isVisible = true
                                    findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.share).isVisible = true
                                    findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.dashboard).isVisible = true
                                    database.child(FirebaseAuth.getInstance().currentUser?.uid)
                                            .addValueEventListener(valueListener)
                                    val contact = FirebaseAuth.getInstance().currentUser?.email
                                            ?: FirebaseAuth.getInstance().currentUser?.phoneNumber
                                    findViewById<NavigationView>(R.id.navigation)
                                            .getHeaderView(0).findViewById<TextView>(R.id.contact).text = contact
                                    val image = findViewById<NavigationView>(R.id.navigation)
                                            .getHeaderView(0).findViewById<CircleImageView>(R.id.profileImage)
                                    FirebaseAuth.getInstance().currentUser?.photoUrl?.apply {
                                        Picasso.with(this@MainActivity)
                                                .load(FirebaseAuth.getInstance().currentUser?.photoUrl).into(image)


                                    }
                                }
                            }

                        })
            } else {
                // The sign-in flow returned no response.
                if (response == null) {
                    Toast.makeText(this, R.string.sign_in_cancelled, Toast.LENGTH_SHORT).show()
                    return
                }
                // no network
                if (response.errorCode == 10) {
                    Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show()
                    return
                }
                // unknown error
                if (response.errorCode == 20) {
                    Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show()
                    return
                }
                // Any other error code is shown as its raw number.
                Toast.makeText(this, response.errorCode.toString(), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * CheckOutDialog calls this with the chosen phone, amount and gateway. It posts a cash-out
     * request that includes today's date and keeps a local loading dialog open until the success
     * listener or the error listener closes it.
     */
    override fun onCheckOutStarted(phone: String, amount: Int, gateway: String) {
        // A separate dialog from the field, with its own tag, so it stays apart from the startup
        // dialog.
        val loadingDialog = LoadingDialog()
        loadingDialog.show(supportFragmentManager, "loading_dialog")
        // Date as year-month-day from the device clock.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val cal = Calendar.getInstance()
        val date = sdf.format(cal.time)
        CheckOutRequest(
                this,
                phone,
                amount,
                gateway,
                date,
                loadingDialog,
                1,
                Config.CASH_OUT,
                CheckOutSuccessListener(this, amount, loadingDialog),
                Response.ErrorListener {
                    loadingDialog.dismiss()
                    Toast.makeText(this, "সম্পন্ন হয় নি আবার চেষ্টা করুন", Toast.LENGTH_SHORT).show()
                })
                .also {
                    // Each checkout gets a fresh queue. The finished listener stops that queue
                    // once its single request ends, whether it succeeded or failed.
                    Volley.newRequestQueue(this).apply { addRequestFinishedListener<String> { stop() } }.add(it)
                }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
