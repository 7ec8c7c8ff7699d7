/*
 * Runs the main menu screen of the launcher. onCreate inflates the layout and then calls
 * initViews, initComponents and bindListeners, in that order, because the later steps read views
 * through getters that throw until initViews has stored them. Styling, the drawer, ad preferences,
 * archive extraction and navigation are not written here: each interface method passes this
 * activity to the matching helper in that interface's nested Defaults class. Ad handling reads the
 * static App.c, App.d and App.adFree fields, and checkAdState writes App.c and App.d. Clicks on
 * menu commands and drawer actions go through static handlers that take the activity as their
 * first argument.
 */
package com.veldeza.games;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.adivery.sdk.AdiveryBannerAdView;
import com.veldeza.psx.tekken_2.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import unnamed.ActivityHost;
import unnamed.AdHelpersKt;
import unnamed.AdPreferences;
import unnamed.ArchiveExtractor;
import unnamed.DrawerController;
import unnamed.LabelFormatter;
import kotlin.Lazy;
import kotlin.LazyKt;
import unnamed.SwipeListener;
import unnamed.TextStyler;
import unnamed.ThemeColors;
import kotlin.Unit;
import unnamed.ViewAnimator;

/**
 * Implements eight interfaces. Each override below forwards to that interface's Defaults helper
 * and passes this activity, so it can act as the context, host and preference owner at the same
 * time.
 */
public final class MainActivity extends Activity implements TextStyler, LabelFormatter, DrawerController,
        ViewAnimator, ArchiveExtractor, ActivityHost, ThemeColors, AdPreferences {

    /**
     * Each view field is set once in initViews. Its getter throws NullPointerException while the
     * field is still null, which happens before initViews runs or when findViewById found no view.
     */
    public ViewGroup contentView;

    public ViewGroup drawerView;

    public ViewGroup commandsView;

    public View toggleDrawer;

    public View backgroundShadow;

    public AdiveryBannerAdView bannerAd;

    /**
     * A dialog with no title that the user cannot cancel, built in initViews. It has no setter, so
     * it is assigned directly and read through getProgress.
     */
    public Dialog progress;

    public View toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, because findViewById only finds views in
        // the inflated hierarchy. The lazy view fields also depend on this, since each one caches
        // the result of its first lookup.
        setContentView(R.layout.activity_main);
        initViews();
        initComponents();
        bindListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Opens the app's own drawer menu. Returning false tells Android not to show an options
        // menu, so the menu key leads only to the drawer.
        showMenu();
        return false;
    }

    public final void initViews() {

        // android.R.id.content is the frame the layout was inflated into. The swipe listener and
        // the styling helpers work on this whole-screen group.
        setContentGroup(findViewById(android.R.id.content));

        setDrawerView(findViewById(R.id.drawer_view));

        setCommandsView(findViewById(R.id.commands_view));

        setToggleDrawer(findViewById(R.id.toggle_drawer));

        setBackgroundShadow(findViewById(R.id.background_shadow));

        setBannerAd(findViewById(R.id.standard_banner));

        setToolbar(findViewById(R.id.toolbar));

        // getActivity returns this, so the dialog is bound to this activity's window.
        final Dialog progressDialog = new Dialog(getActivity());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        progressDialog.setCancelable(false);

        final Window window = progressDialog.getWindow();
        // getWindow may return null, and in that case null is passed to styleViews instead of a
        // decor view.
        styleViews(window != null ? window.getDecorView() : null);

        this.progress = progressDialog;
    }

    public final void initComponents() {
        // The banner is loaded before the styling passes, using the view that initViews stored. It
        // must run after initViews or getBannerAd throws.
        AdHelpersKt.loadBanner(this, getBannerAd());

        // When the rewarded-ad helper invokes this callback, it clears the stored ad state and
        // recreates the activity, so onCreate runs the whole setup again with the new state.
        // App.adFree is passed through unchanged.
        AdHelpersKt.showRewardedAd(this, () -> {
            clearAdState();
            recreate();
            return Unit.INSTANCE;
        }, App.adFree);

        // Colors, text styling and label formatting run in this order on the same content tree.
        // The two animation calls then work only on the commands group and the toolbar.
        applyColors(getContentView());

        styleViews(getContentView());

        formatLabels(getContentView());

        animateViews(getCommandsView());

        animateToolbar(getToolbar());

        // Extraction is started before checkAdState, so it does not depend on the ad flags
        // changing.
        ensureExtracted();

        checkAdState();
    }

    public final void bindListeners() {
        // Each lambda forwards to a static handler, passing this activity as self. The click
        // argument is passed along, but none of the handlers uses it.
        getToggleDrawer().setOnClickListener(v -> MainActivity.onToggleDrawerClick(this, v));
        // Swipe gestures on the whole content area open or close the drawer directly. The toggle
        // button instead goes through showMenu.
        getContentView().setOnTouchListener(new SwipeListener(this) {
            @Override
            public void onSwipeBack() {
                closeDrawer();
            }

            @Override
            public void onSwipeForward() {
                openDrawer();
            }
        });

        // Getting each command view triggers its lazy lookup here. This is safe only because
        // setContentView has already run.
        getCommandPlay().setOnClickListener(v -> MainActivity.onCommandPlayClick(this, v));
        getCommandSettings().setOnClickListener(v -> MainActivity.onCommandSettingsClick(this, v));
        getCommandShare().setOnClickListener(v -> MainActivity.onCommandShareClick(this, v));
        getCommandOther().setOnClickListener(v -> MainActivity.onCommandOtherClick(this, v));
        getCommandRate().setOnClickListener(v -> MainActivity.onCommandRateClick(this, v));

        // The drawer action views are bound the same way. Rate and share repeat what the matching
        // commands do.
        getActionSendMail().setOnClickListener(v -> MainActivity.onSendMailClick(this, v));
        getActionRate().setOnClickListener(v -> MainActivity.onRateClick(this, v));
        getActionAbout().setOnClickListener(v -> MainActivity.onAboutClick(this, v));
        getActionShare().setOnClickListener(v -> MainActivity.onShareClick(this, v));
        getActionDisableAds().setOnClickListener(v -> MainActivity.onDisableAdsClick(this, v));
        getActionInstall().setOnClickListener(v -> MainActivity.onInstallClick(this, v));
        getActionExit().setOnClickListener(v -> MainActivity.onExitClick(this, v));
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes priority, so Back first only closes it.
        if (isDrawerOpen()) {
            closeDrawer();
        }
        else if (App.c && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.onBackPressed();
        } else {
            AdHelpersKt.showCloseDialog(this);
        }
    }

    public final void checkAdState() {
        // Before API 21 nothing is configured and the flags are left as they are.
        if (Build.VERSION.SDK_INT < 21)
            return;

        // With App.c true, a premium or ads-disabled preference stops here and keeps App.c set.
        if (App.c && (isPremium() || isAdsDisabled()))
            return;

        // Reached only when App.c is true and both preferences are false. After configureAds,
        // App.c is cleared and App.d is set, so a later call, for example after recreate, returns
        // early without configuring again.
        if (App.c && !isPremium() && !isAdsDisabled()) {
            AdHelpersKt.configureAds(this);
            App.c = false;
            App.d = true;
        }
    }

    /**
     * Goes through HostActions.restartActivity, not the local restart(), which calls recreate()
     * directly.
     */
    public static final void onInstallClick(final MainActivity self, final View view) {
        self.restartActivity();
    }

    public static final void onRateClick(final MainActivity self, final View view) {
        self.openComments();
    }

    public static final void onAboutClick(final MainActivity self, final View view) {
        self.openAbout();
    }

    public static final void onSendMailClick(final MainActivity self, final View view) {
        self.openSendMail();
    }

    public static final void onCommandPlayClick(final MainActivity self, final View v) {
        self.launchEmulator();
    }

    public static final void onCommandSettingsClick(final MainActivity self, final View v) {
        self.openRetroPrefs();
    }

    public static final void onCommandShareClick(final MainActivity self, final View v) {
        self.shareApp();
    }

    public static final void onCommandOtherClick(final MainActivity self, final View v) {
        self.openDeveloperPage();
    }

    /**
     * Does the same as onRateClick, so the command and the drawer action both open the comments
     * page.
     */
    public static final void onCommandRateClick(final MainActivity self, final View v) {
        self.openComments();
    }

    /**
     * The toggle button always calls showMenu. It does not check isDrawerOpen itself.
     */
    public static final void onToggleDrawerClick(final MainActivity self, final View v) {
        self.showMenu();
    }

    public static final void onShareClick(final MainActivity self, final View v) {
        self.shareApp();
    }

    /**
     * Only finishes this activity. No close dialog is shown, unlike onBackPressed.
     */
    public static final void onExitClick(final MainActivity self, final View v) {
        self.finish();
    }

    public static final void onDisableAdsClick(final MainActivity self, final View v) {
        self.watchAdToDisableAds(self);
    }

    /**
     * Each Lazy runs findViewById once, on its first getValue, and keeps that result from then on.
     * If it is first read before setContentView, the cached result is not a view from this layout.
     */
    public final Lazy<TextView> actionSendMail = LazyKt.lazy(() -> findViewById(R.id.action_send_mail));

    public final Lazy<TextView> actionRate = LazyKt.lazy(() -> findViewById(R.id.action_rate));

    public final Lazy<TextView> actionAbout = LazyKt.lazy(() -> findViewById(R.id.action_about));

    /**
     * This id is resolved through the ad library's R class, not the app's R class like the other
     * ids.
     */
    public final Lazy<TextView> actionShare = LazyKt.lazy(() -> findViewById(com.adivery.sdk.R.id.action_share));

    public final Lazy<TextView> actionDisableAds = LazyKt.lazy(() -> findViewById(R.id.action_disable_ads));

    public final Lazy<TextView> actionInstall = LazyKt.lazy(() -> findViewById(R.id.action_install));

    public final Lazy<TextView> actionExit = LazyKt.lazy(() -> findViewById(R.id.action_exit));

    public final Lazy<TextView> commandPlay = LazyKt.lazy(() -> findViewById(R.id.command_play));

    public final Lazy<TextView> commandSettings = LazyKt.lazy(() -> findViewById(R.id.command_settings));

    public final Lazy<TextView> commandShare = LazyKt.lazy(() -> findViewById(R.id.command_share));

    public final Lazy<TextView> commandOther = LazyKt.lazy(() -> findViewById(R.id.command_other));

    public final Lazy<TextView> commandRate = LazyKt.lazy(() -> findViewById(R.id.command_rate));

    /**
     * The first call runs the lazy lookup and later calls return the cached TextView. The getters
     * below work the same way.
     */
    public final TextView getActionSendMail() {
        return actionSendMail.getValue();
    }

    public final TextView getActionRate() {
        return actionRate.getValue();
    }

    public final TextView getActionAbout() {
        return actionAbout.getValue();
    }

    public final TextView getActionShare() {
        return actionShare.getValue();
    }

    public final TextView getActionDisableAds() {
        return actionDisableAds.getValue();
    }

    public final TextView getActionInstall() {
        return actionInstall.getValue();
    }

    public final TextView getActionExit() {
        return actionExit.getValue();
    }

    public final TextView getCommandPlay() {
        return commandPlay.getValue();
    }

    public final TextView getCommandSettings() {
        return commandSettings.getValue();
    }

    public final TextView getCommandShare() {
        return commandShare.getValue();
    }

    public final TextView getCommandOther() {
        return commandOther.getValue();
    }

    public final TextView getCommandRate() {
        return commandRate.getValue();
    }

    /**
     * Throws instead of returning null, so a missing initViews step fails at the first use rather
     * than later.
     */
    public final ViewGroup getContentView() {
        final ViewGroup viewGroup = contentView;
        if (viewGroup != null) {
            return viewGroup;
        }

        throw new NullPointerException("lateinit property contentView has not been initialized");
    }

    public final void setContentGroup(final ViewGroup viewGroup) {
        contentView = viewGroup;
    }

    public final ViewGroup getDrawerView() {
        final ViewGroup viewGroup = drawerView;
        if (viewGroup != null) {
            return viewGroup;
        }

        throw new NullPointerException("lateinit property drawerView has not been initialized");
    }

    public final void setDrawerView(final ViewGroup viewGroup) {
        drawerView = viewGroup;
    }

    public final ViewGroup getCommandsView() {
        final ViewGroup viewGroup = commandsView;
        if (viewGroup != null) {
            return viewGroup;
        }

        throw new NullPointerException("lateinit property commandsView has not been initialized");
    }

    public final void setCommandsView(final ViewGroup viewGroup) {
        commandsView = viewGroup;
    }

    public final View getToggleDrawer() {
        final View view = toggleDrawer;
        if (view != null) {
            return view;
        }

        throw new NullPointerException("lateinit property toggleDrawer has not been initialized");
    }

    public final void setToggleDrawer(final View toggleDrawer) {
        this.toggleDrawer = toggleDrawer;
    }

    public final View getBackgroundShadow() {
        final View view = backgroundShadow;
        if (view != null) {
            return view;
        }

        throw new NullPointerException("lateinit property backgroundShadow has not been initialized");
    }

    public final void setBackgroundShadow(final View backgroundShadow) {
        this.backgroundShadow = backgroundShadow;
    }

    public final void setBannerAd(final AdiveryBannerAdView adiveryBannerAdView) {
        bannerAd = adiveryBannerAdView;
    }

    /**
     * The banner getter is the only one declared after its setter, but it follows the same null
     * check.
     */
    public final AdiveryBannerAdView getBannerAd() {
        final AdiveryBannerAdView bannerAd = this.bannerAd;
        if (bannerAd != null) {
            return bannerAd;
        }

        throw new NullPointerException("lateinit property bannerAd has not been initialized");
    }

    public Dialog getProgress() {
        final Dialog progressDialog = this.progress;
        if (progressDialog != null) {
            return progressDialog;
        }

        throw new NullPointerException("lateinit property progress has not been initialized");
    }

    public final View getToolbar() {
        final View view = toolbar;
        if (view != null) {
            return view;
        }

        throw new NullPointerException("lateinit property toolbar has not been initialized");
    }

    public final void setToolbar(final View toolbar) {
        this.toolbar = toolbar;
    }

    /**
     * Gets the App through the HostActions helper rather than through getApplication directly.
     */
    public App getApp() {
        return ActivityHost.HostActions.getApp(this);
    }

    @Override
    public MainActivity getActivity() {
        return this;
    }

    /**
     * Returns the directory that the ArchiveExtractor defaults choose, based on this activity.
     */
    @Override
    public File getFilesDirectory() {
        return ArchiveExtractor.ArchiveExtractorDefaults.getFilesDirectory(this);
    }

    public Object openDeveloperPage() {
        return ActivityHost.HostActions.openDeveloperPage(this);
    }

    public Object openComments() {
        return ActivityHost.HostActions.openComments(this);
    }

    public void openAbout() {
        ActivityHost.HostActions.openAbout(this);
    }

    public void watchAdToDisableAds(final MainActivity activity) {
        // The passed activity and this activity are both handed to
        // HostActions.watchAdToDisableAds. Every caller in this class passes itself.
        ActivityHost.HostActions.watchAdToDisableAds(this, activity);
    }

    public void launchEmulator() {
        ActivityHost.HostActions.launchEmulator(this);
    }

    /**
     * Called once from initComponents. Checking and extracting the archive is left to the
     * ArchiveExtractor defaults.
     */
    @Override
    public void ensureExtracted() {
        ArchiveExtractor.ArchiveExtractorDefaults.ensureExtracted(this);
    }

    /**
     * getRomsDir and getRomsPath both go through HostActions, so both read from the same source.
     */
    public File getRomsDir() {
        return ActivityHost.HostActions.getRomsDir(this);
    }

    public void restartActivity() {
        ActivityHost.HostActions.restartActivity(this);
    }

    /**
     * Recreates the activity in place. It differs from restartActivity, which goes through
     * HostActions.
     */
    public void restart() {
        recreate();
    }

    public void openSendMail() {
        ActivityHost.HostActions.sendFeedbackEmail(this);
    }

    public void shareApp() {
        ActivityHost.HostActions.shareApp(this);
    }

    public void openRetroPrefs() {
        ActivityHost.HostActions.openRetroPrefs(this);
    }

    @Override
    public String getRomsPath() {
        return ActivityHost.HostActions.getRomsPath(this);
    }

    public boolean isAdsDisabled() {
        return AdPreferences.AdPreferencesDefaults.isAdsDisabled(this);
    }

    @Override
    public void setCount(final int key) {
        AdPreferences.AdPreferencesDefaults.setCount(this, key);
    }

    @Override
    public void setTimestamp(final long l) {
        AdPreferences.AdPreferencesDefaults.setTimestamp(this, l);
    }

    @Override
    public int getCount() {
        return AdPreferences.AdPreferencesDefaults.getCount(this);
    }

    /**
     * The preferences file is named after the package, and mode 0 is Context.MODE_PRIVATE. This is
     * the only AdPreferences member with its own code here; the rest delegate to
     * AdPreferencesDefaults.
     */
    @Override
    public SharedPreferences getSharedPrefs() {
        return getSharedPreferences(getPackageName(), 0);
    }

    @Override
    public SharedPreferences.Editor getEditor() {
        return AdPreferences.AdPreferencesDefaults.getEditor(this);
    }

    @Override
    public long getTimestamp() {
        return AdPreferences.AdPreferencesDefaults.getTimestamp(this);
    }

    @Override
    public boolean isPremium() {
        return AdPreferences.AdPreferencesDefaults.isPremium(this);
    }

    @Override
    public long getDuration() {
        return AdPreferences.AdPreferencesDefaults.getDuration(this);
    }

    /**
     * Used by the rewarded-ad callback in initComponents before recreate.
     */
    public void clearAdState() {
        AdPreferences.AdPreferencesDefaults.clearAdState(this);
    }

    @Override
    public File getMarkerFile(final String archive) {
        return ArchiveExtractor.ArchiveExtractorDefaults.getMarkerFile(this, archive);
    }

    @Override
    public boolean isExtracted(final String archive) {
        return ArchiveExtractor.ArchiveExtractorDefaults.isExtracted(this, archive);
    }

    @Override
    public File getArchiveFile(final String archive) {
        return ArchiveExtractor.ArchiveExtractorDefaults.getArchiveFile(this, archive);
    }

    @Override
    public void extractInBackground() {
        ArchiveExtractor.ArchiveExtractorDefaults.extractInBackground(this);
    }

    public File getCacheDirectory() {
        return ArchiveExtractor.ArchiveExtractorDefaults.getCacheDirectory(this);
    }

    @Override
    public void extractArchive(final String archive, final File destDir) {
        ArchiveExtractor.ArchiveExtractorDefaults.extractArchive(this, archive, destDir);
    }

    /**
     * The checked exceptions come from the cryptographic and I/O work in the default helper.
     * Callers must handle them or declare them.
     */
    @Override
    public BufferedInputStream openDecryptedAsset(final String archive) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        return ArchiveExtractor.ArchiveExtractorDefaults.openDecryptedAsset(this, archive);
    }

    /**
     * Returns the helper's boolean result and passes on its IOException.
     */
    @Override
    public boolean copyIfLowMemory(final InputStream stream, final String archive) throws IOException {
        return ArchiveExtractor.ArchiveExtractorDefaults.copyIfLowMemory(this, stream, archive);
    }

    /**
     * Returns kotlin.Unit because the default helper is written in Kotlin. styleViews,
     * formatLabels and animateViews do the same.
     */
    @Override
    public Unit applyColors(final View view) {
        return ThemeColors.ThemeColorsDefaults.applyColors(this, view);
    }

    @Override
    public void initColor(final View view) {
        ThemeColors.ThemeColorsDefaults.initColor(this, view);
    }

    @Override
    public void styleText(final TextView view) {
        TextStyler.TextStylerDefaults.styleText(this, view);
    }

    @Override
    public Unit styleViews(final View view) {
        return TextStyler.TextStylerDefaults.styleViews(this, view);
    }

    @Override
    public void formatLabel(final TextView view) {
        LabelFormatter.LabelFormatterDefaults.formatLabel(this, view);
    }

    @Override
    public Unit formatLabels(final View view) {
        return LabelFormatter.LabelFormatterDefaults.formatLabels(this, view);
    }

    @Override
    public void animateText(final TextView view, final int index) {
        ViewAnimator.ViewAnimatorDefaults.animateText(this, view, index);
    }

    @Override
    public Unit animateViews(final View view) {
        return ViewAnimator.ViewAnimatorDefaults.animateViews(this, view);
    }

    public void animateToolbar(final View view) {
        ViewAnimator.ViewAnimatorDefaults.animateToolbar(this, view);
    }

    /**
     * Drawer state is kept by the DrawerController defaults. onBackPressed reads it to decide
     * whether Back only closes the drawer.
     */
    @Override
    public boolean isDrawerOpen() {
        return DrawerController.DrawerControllerDefaults.isDrawerOpen(this);
    }

    @Override
    public void setDrawerState(final boolean open) {
        DrawerController.DrawerControllerDefaults.setDrawerState(this, open);
    }

    @Override
    public void openDrawer() {
        DrawerController.DrawerControllerDefaults.openDrawer(this);
    }

    @Override
    public void closeDrawer() {
        DrawerController.DrawerControllerDefaults.closeDrawer(this);
    }

    public void showMenu() {
        DrawerController.DrawerControllerDefaults.showMenu(this);
    }
}
