/*
 * Runs the first-run setup wizard: it builds a list of step fragments, shows them in a ViewPager2
 * with a custom row of step indicators, and lets the user move forward only when the current step
 * validates. Whether the business, payment and department steps appear depends on a bootstrap flag
 * read once in setupSteps, and that flag also picks which path the final save takes. The steps
 * write their choices to the default SharedPreferences, and the summary dialog and
 * executeFinishSetup read them back from there. On confirmation, a background thread creates or
 * updates users, payment methods, document types and departments in AppDatabase. It then marks
 * setup complete, pushes data and device settings, and restarts at SplashActivity.
 */
package com.lanmerix.easycash.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.databinding.ActivitySetupWizardBinding;
import com.lanmerix.easycash.models.Department;
import com.lanmerix.easycash.models.DocumentType;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.models.User;
import com.lanmerix.easycash.network.TokenManager;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.repositories.BootstrapSyncRepository;
import com.lanmerix.easycash.repositories.SyncRepository;
import com.lanmerix.easycash.setup.BusinessInfoStepFragment;
import com.lanmerix.easycash.setup.BusinessModeStepFragment;
import com.lanmerix.easycash.setup.DepartmentStepFragment;
import com.lanmerix.easycash.setup.PaymentStepFragment;
import com.lanmerix.easycash.setup.PrinterStepFragment;
import com.lanmerix.easycash.setup.SetupPreferencesStepFragment;
import com.lanmerix.easycash.setup.SetupStepValidator;
import com.lanmerix.easycash.setup.WelcomeStepFragment;
import com.lanmerix.easycash.utils.ConfigProvider;
import com.lanmerix.easycash.utils.LogHelper;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Flow is onCreate, then Next clicks that validate each page, then the summary dialog, then
 * executeFinishSetup on a worker thread.
 */
public class SetupWizardActivity extends ThemeAwareActivity {

    private ActivitySetupWizardBinding binding;
    private AppDatabase db;
    private SharedPreferences sharedPreferences;
    /**
     * steps and stepInfos share the same order, so an index into one
     * matches the same page in the other and in the ViewPager.
     */
    private final List<Fragment> steps = new ArrayList<>();
    private final List<StepInfo> stepInfos = new ArrayList<>();
    /**
     * Set only in setupSteps, before any list is built. Both the visible steps and the save path
     * in executeFinishSetup branch on it.
     */
    private boolean localOnlyMode = false;

    /**
     * Resource ids serve as keys for View.setTag(int, Object), which requires keys that are
     * application resource ids; they let updateStepIndicator find each step's child views without
     * searching.
     */
    private static final int STEP_CIRCLE_TAG = R.id.step_circle_tag;
    private static final int STEP_TITLE_TAG = R.id.step_title_tag;
    private static final int STEP_LABEL_TAG = R.id.step_label_tag;

    /**
     * Pairs a step fragment with its indicator title and its required or optional label. validated
     * is set to true once the step passes the Next check.
     */
    private static class StepInfo {
        final Fragment fragment;
        final String title;
        final boolean required;
        boolean validated = false;

        StepInfo(Fragment fragment, String title, boolean required) {
            this.fragment = fragment;
            this.title = title;
            this.required = required;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySetupWizardBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        db = AppDatabase.getDatabase(this);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        setupSteps();
        // After recreation the pager shows the restored fragments, so steps points at those.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            for (int i = 0; i < steps.size(); i++) {
                if (steps.get(i).getClass() == restored.getClass()) steps.set(i, restored);
            }
        }
        buildStepIndicators();
        initViewPager();
        initButtons();
        initBranding();
    }

    /**
     * Normal mode gives seven steps (welcome, company info, business mode, payment, preferences,
     * printer, departments). When pref_bootstrap_pulled is true, only welcome, preferences and
     * printer remain, three steps in all.
     */
    private void setupSteps() {
        // Check if data arrived via Local-Only bootstrap
        localOnlyMode = sharedPreferences.getBoolean("pref_bootstrap_pulled", false);

        // --- Required Steps ---
        stepInfos.add(new StepInfo(new WelcomeStepFragment(), getString(R.string.setup_step_1_title), true));

        // These steps are skipped because bootstrapped data already supplies company, mode and
        // payment settings.
        if (!localOnlyMode) {
            stepInfos.add(new StepInfo(new BusinessInfoStepFragment(), getString(R.string.title_company_info), true));
            stepInfos.add(new StepInfo(new BusinessModeStepFragment(), getString(R.string.setup_step_3_title), true));
            stepInfos.add(new StepInfo(new PaymentStepFragment(), getString(R.string.setup_step_4_title), true));
        }

        // --- Optional Steps ---
        stepInfos.add(new StepInfo(new SetupPreferencesStepFragment(), getString(R.string.setup_step_5_title), false));
        stepInfos.add(new StepInfo(new PrinterStepFragment(), getString(R.string.setup_step_6_title), false));

        if (!localOnlyMode) {
            stepInfos.add(new StepInfo(new DepartmentStepFragment(), getString(R.string.setup_step_7_title), false));
        }

        // Populate the steps list for ViewPager
        for (StepInfo info : stepInfos) {
            // The adapter reads from this list, so a page position equals the index in stepInfos.
            steps.add(info.fragment);
        }
    }

    /**
     * Adds one vertical column per step, each with weight 1, and a thin weighted connector View
     * between neighbours. For n steps the container therefore holds 2n-1 children, with steps at
     * even indices.
     */
    private void buildStepIndicators() {
        LinearLayout container = binding.stepIndicatorContainer;
        // Clearing first keeps repeated calls from stacking a second row of indicators.
        container.removeAllViews();
        container.setOrientation(LinearLayout.HORIZONTAL);

        for (int i = 0; i < stepInfos.size(); i++) {
            StepInfo info = stepInfos.get(i);

            LinearLayout stepView = new LinearLayout(this);
            stepView.setOrientation(LinearLayout.VERTICAL);
            stepView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams svLp = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            stepView.setLayoutParams(svLp);

            // Step number circle
            TextView circle = new TextView(this);
            circle.setId(View.generateViewId());
            // Converts 36 dp to pixels. At a density of 2.0 the circle is 72 px square.
            int circleSize = (int) (36 * getResources().getDisplayMetrics().density);
            LinearLayout.LayoutParams cLp = new LinearLayout.LayoutParams(circleSize, circleSize);
            cLp.gravity = Gravity.CENTER_HORIZONTAL;
            circle.setLayoutParams(cLp);
            circle.setGravity(Gravity.CENTER);
            circle.setTextSize(12);
            circle.setTypeface(null, Typeface.BOLD);
            circle.setText(String.valueOf(i + 1));
            circle.setBackgroundResource(R.drawable.step_circle_pending);
            circle.setTextColor(getColor(R.color.md_theme_light_onSurfaceVariant));

            // Step title
            TextView title = new TextView(this);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(11);
            title.setMaxLines(2);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setPadding(8, 4, 8, 0);
            title.setText(info.title);
            title.setTextColor(getColor(R.color.md_theme_light_onSurfaceVariant));

            // Required / Optional label
            TextView label = new TextView(this);
            label.setGravity(Gravity.CENTER);
            label.setTextSize(9);
            label.setPadding(4, 0, 4, 0);
            label.setText(info.required ? getString(R.string.setup_step_required) : getString(R.string.setup_step_optional));
            label.setTextColor(info.required ? getColor(R.color.md_theme_light_error) : getColor(R.color.md_theme_light_onSurfaceVariant));

            stepView.addView(circle);
            stepView.addView(title);
            stepView.addView(label);

            // Kept as tags so updateStepIndicator can restyle the circle and title later without
            // walking the view tree.
            stepView.setTag(STEP_CIRCLE_TAG, circle);
            stepView.setTag(STEP_TITLE_TAG, title);
            stepView.setTag(STEP_LABEL_TAG, label);

            container.addView(stepView);

            // Progress connector line between circles
            if (i < stepInfos.size() - 1) {
                // A 2 px high line with weight 1, so the connectors share leftover width with the
                // step columns.
                View line = new View(this);
                LinearLayout.LayoutParams lLp = new LinearLayout.LayoutParams(
                        0, 2, 1);
                line.setLayoutParams(lLp);
                line.setBackgroundColor(getColor(R.color.md_theme_light_outlineVariant));
                container.addView(line);
            }
        }
    }

    /**
     * Swiping is turned off, so the pager moves only through the Next and Prev buttons, where the
     * validation lives.
     */
    private void initViewPager() {
        SetupAdapter adapter = new SetupAdapter(this);
        binding.viewPagerSetup.setAdapter(adapter);
        binding.viewPagerSetup.setUserInputEnabled(false);
        // Progress runs from 0 to the last index: seven steps give a max of 6, and three
        // local-only steps give 2.
        binding.setupProgress.setMax(steps.size() - 1);

        binding.viewPagerSetup.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Each page change updates the bar, hides Prev on the first page (INVISIBLE keeps
                // its space), turns Next into Complete on the last page and restyles the
                // indicators.
                binding.setupProgress.setProgress(position, true);
                binding.btnPrev.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
                binding.btnNext.setText(position == steps.size() - 1 ? getString(R.string.action_complete) : getString(R.string.action_next));
                updateStepIndicator(position);
            }
        });
    }

    /**
     * Earlier steps show a check mark and the completed drawable, the current step shows its
     * number with the theme primary colour, and later steps return to the pending look. A backward
     * move therefore restores the numbers.
     */
    private void updateStepIndicator(int currentPosition) {
        LinearLayout container = binding.stepIndicatorContainer;
        for (int i = 0; i < stepInfos.size(); i++) {
            // Step views sit at even indices, connector lines in between
            View stepView = container.getChildAt(i * 2);
            // getChildAt(i * 2) skips the connectors: with three steps the columns sit at 0, 2 and
            // 4. The null checks skip any child that is missing or lacks its tags.
            if (stepView == null) continue;

            TextView circle = stepView.getTag(STEP_CIRCLE_TAG) != null ? (TextView) stepView.getTag(STEP_CIRCLE_TAG) : null;
            TextView title = stepView.getTag(STEP_TITLE_TAG) != null ? (TextView) stepView.getTag(STEP_TITLE_TAG) : null;
            if (circle == null || title == null) continue;

            StepInfo info = stepInfos.get(i);
            if (i < currentPosition) {
                // Completed step
                circle.setBackgroundResource(R.drawable.step_circle_completed);
                circle.setText("✓");
                circle.setTextColor(getColor(R.color.md_theme_light_onPrimary));
                title.setTextColor(getColor(R.color.md_theme_light_onSurface));
            } else if (i == currentPosition) {
                // Current step
                circle.setBackgroundResource(R.drawable.step_circle_current);
                circle.setText(String.valueOf(i + 1));
                circle.setTextColor(getColor(R.color.md_theme_light_onPrimary));
                title.setTextColor(MaterialColors.getColor(getWindow().getDecorView(), androidx.appcompat.R.attr.colorPrimary));
            } else {
                // Pending step
                circle.setBackgroundResource(R.drawable.step_circle_pending);
                circle.setText(String.valueOf(i + 1));
                circle.setTextColor(getColor(R.color.md_theme_light_onSurfaceVariant));
                title.setTextColor(getColor(R.color.md_theme_light_onSurfaceVariant));
            }
        }
    }

    /**
     * Puts the app name into the subtitle's format string. If the layout has no setup_subtitle
     * view, this does nothing.
     */
    private void initBranding() {
        TextView setupSubtitle = findViewById(R.id.setup_subtitle);
        if (setupSubtitle != null) {
            setupSubtitle.setText(String.format(getString(R.string.setup_wizard_subtitle), getString(R.string.app_name)));
        }
    }

    private void initButtons() {
        // On any page but the last, a passing check advances one page. On the last page, a passing
        // check opens the summary instead, and nothing is saved until the dialog is confirmed.
        binding.btnNext.setOnClickListener(v -> {
            int current = binding.viewPagerSetup.getCurrentItem();
            if (current < steps.size() - 1) {
                if (validateCurrentStep(current)) {
                    StepInfo info = stepInfos.get(current);
                    info.validated = true;
                    binding.viewPagerSetup.setCurrentItem(current + 1);
                }
            } else {
                if (validateCurrentStep(current)) {
                    stepInfos.get(current).validated = true;
                    finishSetup();
                }
            }
        });

        // Going back skips validation and does nothing on the first page.
        binding.btnPrev.setOnClickListener(v -> {
            int current = binding.viewPagerSetup.getCurrentItem();
            if (current > 0) {
                binding.viewPagerSetup.setCurrentItem(current - 1);
            }
        });
    }

    /**
     * Fragments that do not implement SetupStepValidator always pass. onStepCompleted runs only
     * after validateStep returns true, and a failure shows a toast and keeps the user on the page.
     */
    private boolean validateCurrentStep(int position) {
        Fragment fragment = steps.get(position);
        if (fragment instanceof SetupStepValidator) {
            SetupStepValidator validator = (SetupStepValidator) fragment;
            if (!validator.validateStep()) {
                Toast.makeText(this, getString(R.string.msg_fix_errors), Toast.LENGTH_SHORT).show();
                return false;
            }
            validator.onStepCompleted();
        }
        return true;
    }

    /**
     * Setup is not written here; the summary dialog's positive button calls executeFinishSetup.
     */
    private void finishSetup() {
        // Show summary dialog before committing
        showSummaryDialog();
    }

    /**
     * Builds a plain-text summary from the values the steps stored in preferences. Empty text
     * fields are left out, and the booleans use the same defaults as executeFinishSetup.
     */
    private void showSummaryDialog() {
        StringBuilder summary = new StringBuilder();
        summary.append(getString(R.string.setup_step_summary_title)).append("\n\n");

        // Company info
        String title = sharedPreferences.getString("company_title", "");
        String profession = sharedPreferences.getString("company_profession", "");
        String phone = sharedPreferences.getString("company_phone", "");
        String email = sharedPreferences.getString("company_email", "");
        String accountant = sharedPreferences.getString("accountant_email", "");

        // Each line appears only when the stored value is non-empty.
        if (!title.isEmpty()) summary.append("Επωνυμία: ").append(title).append("\n");
        if (!profession.isEmpty()) summary.append("Επάγγελμα: ").append(profession).append("\n");
        if (!phone.isEmpty()) summary.append("Τηλέφωνο: ").append(phone).append("\n");
        if (!email.isEmpty()) summary.append("Email: ").append(email).append("\n");
        if (!accountant.isEmpty()) summary.append("Λογιστής: ").append(accountant).append("\n");

        // Business config
        boolean hasGoods = sharedPreferences.getBoolean("setup_has_goods", true);
        // Goods and services default to true and wholesale and delivery to false, matching the
        // reads in executeFinishSetup.
        boolean hasServices = sharedPreferences.getBoolean("setup_has_services", true);
        boolean hasWholesale = sharedPreferences.getBoolean("setup_has_wholesale", false);
        boolean hasDelivery = sharedPreferences.getBoolean("setup_has_delivery", false);
        String series = sharedPreferences.getString("setup_series", "");

        summary.append("\nΛειτουργίες:\n");
        if (hasGoods) summary.append("• Είδη\n");
        if (hasServices) summary.append("• Υπηρεσίες\n");
        if (hasWholesale) summary.append("• Χονδρική\n");
        if (hasDelivery) summary.append("• Παράδοση\n");
        if (!series.isEmpty()) summary.append("• Σειρά: ").append(series).append("\n");

        // Payments
        boolean payCredit = sharedPreferences.getBoolean("setup_pay_credit", false);
        boolean payBank = sharedPreferences.getBoolean("setup_pay_bank", false);
        
        // Each enabled option gets its own line, so both credit and bank produce two Πληρωμές
        // lines.
        if (payCredit) summary.append("\nΠληρωμές: Πίστωση\n");
        if (payBank) summary.append("\nΠληρωμές: Τραπεζική\n");

        // Printer
        String printerType = sharedPreferences.getString("printer_type", "bluetooth");
        String printerWidth = sharedPreferences.getString("printer_paper_width", "32");
        
        // Translate width to label
        String widthLabel = printerWidth;
        // Values and entries are parallel arrays. The loop stops at the shorter one and swaps the
        // stored width for its label. If nothing matches, the raw value, for example 32, is shown.
        String[] widthValues = ConfigProvider.getValues(this, "printer_width", R.array.printer_width_values);
        String[] widthEntries = ConfigProvider.getLabels(this, "printer_width", R.array.printer_width_entries);
        for (int i = 0; i < widthValues.length && i < widthEntries.length; i++) {
            if (widthValues[i].equals(printerWidth)) {
                widthLabel = widthEntries[i];
                break;
            }
        }
        summary.append("\nΕκτυπωτής: ").append(printerType).append(" (").append(widthLabel).append(")\n");

        // Manager PIN and input/print preferences
        String pin = sharedPreferences.getString("setup_manager_pin", "1234");
        // The PIN shown here is the same stored value that executeFinishSetup writes to the
        // manager user, with the same default.
        boolean useDecimalMode = sharedPreferences.getBoolean("pref_decimal_input_mode", false);
        boolean autoPrint = sharedPreferences.getBoolean("auto_print_receipt", false);

        summary.append("\nPIN: ").append(pin).append("\n");
        summary.append("Δεκαδικός τρόπος: ").append(useDecimalMode ? "Ναι" : "Όχι").append("\n");
        summary.append("Αυτόματη εκτύπωση: ").append(autoPrint ? "Ναι" : "Όχι").append("\n");

        // Default departments from setup
        boolean createGoods24 = sharedPreferences.getBoolean("setup_create_goods_24", false);
        boolean createGoods13 = sharedPreferences.getBoolean("setup_create_goods_13", false);
        boolean createServices24 = sharedPreferences.getBoolean("setup_create_services_24", false);
        
        // One line per department flag, each matching a department that executeFinishSetup creates
        // in normal mode.
        if (createGoods24) summary.append("\nΤμήματα: Προϊόντα 24%\n");
        if (createGoods13) summary.append("\nΤμήματα: Προϊόντα 13%\n");
        if (createServices24) summary.append("\nΤμήματα: Υπηρεσίες 24%\n");

        // Show dialog
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.setup_step_summary_title)
                .setMessage(summary.toString())
                .setPositiveButton(R.string.setup_confirm_finish_title, (dialog, which) -> executeFinishSetup())
                .setNegativeButton(R.string.action_cancel_dialog, null)
                .show();
    }

    /**
     * Both buttons are disabled first so the user cannot press Next again while the worker runs.
     * They are enabled again only on failure.
     */
    private void executeFinishSetup() {
        binding.btnNext.setEnabled(false);
        binding.btnPrev.setEnabled(false);

        // Ensure department state is saved before proceeding
        for (Fragment f : steps) {
            // Makes the department, preferences and payment fragments write their current state to
            // preferences, so the worker reads what is on screen. This works because the adapter
            // hands out these same instances.
            if (f instanceof DepartmentStepFragment) {
                ((DepartmentStepFragment) f).saveState();
            }
            // Save preference fragment state
            if (f instanceof SetupPreferencesStepFragment) {
                ((SetupPreferencesStepFragment) f).saveState();
            }
            // Ensure payment state is persisted to SharedPreferences
            if (f instanceof PaymentStepFragment) {
                ((PaymentStepFragment) f).saveState();
            }
        }

        LogHelper.d("SetupWizard", "Starting finishSetup process...");

        // Database and network calls run on a new single worker thread. All UI updates go back
        // through runOnUiThread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                // The default document type starts as the retail receipt code and may switch to
                // 11.2 in either branch below.
                String defaultDocType = "11.1";

                // The local-only path keeps the bootstrapped data, brings the manager account in
                // line with the PIN chosen in the wizard and adds any extra users.
                if (localOnlyMode) {
                    // --- Local-Only mode: data already bootstrapped, update Manager PIN and add users ---
                    String managerPin = sharedPreferences.getString("setup_manager_pin", "1234");
                    // Find or create the Manager user
                    List<User> allUsers = db.userDao().getAll();
                    // Only the first user whose role is MANAGER is updated and activated. A new
                    // manager is inserted only when none is found.
                    boolean foundManager = false;
                    for (User u : allUsers) {
                        if ("MANAGER".equals(u.getRole())) {
                            u.setPin(managerPin);
                            u.setActive(true);
                            db.userDao().update(u);
                            foundManager = true;
                            break;
                        }
                    }
                    if (!foundManager) {
                        User manager = new User("Manager", managerPin, "MANAGER", true);
                        manager.setEmail("manager@local.device");
                        db.userDao().insert(manager);
                    }
                    for (Fragment f : steps) {
                        if (f instanceof SetupPreferencesStepFragment) {
                            for (User u : ((SetupPreferencesStepFragment) f).getPendingUsers()) {
                                if (db.userDao().getByName(u.getName()) == null) {
                                    db.userDao().insert(u);
                                }
                            }
                        }
                    }
                    // In local-only mode, check if service document type exists (bootstrapped)
                    if (db.documentTypeDao().getByCode("11.2") != null) {
                        // Chosen only when a document type with code 11.2 was already
                        // bootstrapped.
                        defaultDocType = "11.2";
                    }
                } else {
                    // --- Normal mode: create all data from wizard config ---
                    
                    // 0. Create Manager User with the provided PIN
                    String managerPin = sharedPreferences.getString("setup_manager_pin", "1234");
                    // Normal mode inserts a new manager unless one exists from an earlier
                    // attempt, which gets the current PIN instead.
                    boolean hasManager = false;
                    for (User u : db.userDao().getAll()) {
                        if ("MANAGER".equals(u.getRole())) {
                            u.setPin(managerPin);
                            db.userDao().update(u);
                            hasManager = true;
                            break;
                        }
                    }
                    if (!hasManager) {
                        User manager = new User("Manager", managerPin, "MANAGER", true);
                        manager.setEmail("manager@local.device");
                        db.userDao().insert(manager);
                    }

                    // 0b. Save any additional pending users from the preferences step
                    for (Fragment f : steps) {
                        // Extra users come from the preferences fragment. Each is inserted only
                        // when getByName finds no user with that name.
                        if (f instanceof SetupPreferencesStepFragment) {
                            List<User> extraUsers = ((SetupPreferencesStepFragment) f).getPendingUsers();
                            for (User u : extraUsers) {
                                if (db.userDao().getByName(u.getName()) == null) {
                                    db.userDao().insert(u);
                                }
                            }
                        }
                    }

                    // 1. Create Payment Methods
                    if (db.paymentMethodDao().getByName("Μετρητά") == null) {
                        // Cash is always ensured. Credit and bank are added only when their flags
                        // are set, and every method is checked by name first, so a rerun does not
                        // add a second copy.
                        db.paymentMethodDao().insert(new PaymentMethod("Μετρητά", "cash", "3", true, 0));
                    }
                    if (sharedPreferences.getBoolean("setup_pay_credit", false)) {
                        if (db.paymentMethodDao().getByName("Επί Πιστώσει") == null) {
                            db.paymentMethodDao().insert(new PaymentMethod("Επί Πιστώσει", "ON_ACCOUNT", "5", true, 10));
                        }
                    }
                    if (sharedPreferences.getBoolean("setup_pay_bank", false)) {
                        if (db.paymentMethodDao().getByName("Κατάθεση") == null) {
                            db.paymentMethodDao().insert(new PaymentMethod("Κατάθεση", "OTHER", "1", true, 11));
                        }
                    }

                    // 2. Create Document Types based on Business Mode
                    boolean isWholesale = sharedPreferences.getBoolean("setup_has_wholesale", false);
                    // These reads use the same keys and defaults as the summary, so the created
                    // data matches what the user confirmed.
                    boolean hasDelivery = sharedPreferences.getBoolean("setup_has_delivery", false);
                    boolean hasGoods = sharedPreferences.getBoolean("setup_has_goods", true);
                    boolean hasServices = sharedPreferences.getBoolean("setup_has_services", true);
                    // The series is upper-cased and given a leading space, so a series of a
                    // becomes the suffix " A" and the receipt prefix reads ΑΛΠ A.
                    String series = sharedPreferences.getString("setup_series", "").toUpperCase();
                    if (!series.isEmpty()) series = " " + series;
                    
                    LogHelper.d("SetupWizard", "Modes: Wholesale=" + isWholesale + ", Delivery=" + hasDelivery + ", Goods=" + hasGoods + ", Services=" + hasServices + ", Series=" + series);

                    // RETAIL
                    if (hasGoods && db.documentTypeDao().getByCode("11.1") == null) {
                        // Like payment methods and departments, document types are inserted only
                        // when no type with that code exists.
                        db.documentTypeDao().insert(new DocumentType("11.1", "ΑΠΟΔΕΙΞΗ ΛΙΑΝΙΚΗΣ ΠΩΛΗΣΗΣ", true, true, "ΑΛΠ" + series, 1, "NONE", "E3_561_003", true));
                    }
                    if (hasServices && db.documentTypeDao().getByCode("11.2") == null) {
                        db.documentTypeDao().insert(new DocumentType("11.2", "ΑΠΟΔΕΙΞΗ ΠΑΡΟΧΗΣ ΥΠΗΡΕΣΙΩΝ", true, false, "ΑΠΥ" + series, 1, "NONE", "E3_561_003", true));
                    }
                    
                    // Retail credit note is always created
                    if (db.documentTypeDao().getByCode("11.4") == null)
                        db.documentTypeDao().insert(new DocumentType("11.4", "ΠΙΣΤΩΤΙΚΟ ΣΤΟΙΧΕΙΟ ΛΙΑΝΙΚΗΣ", true, false, "ΠΣΛ" + series, 1, "NONE", "E3_561_003", true));

                    // WHOLESALE
                    if (isWholesale) {
                        // Wholesale invoices need the wholesale flag plus goods or services. The
                        // wholesale credit invoice needs only the wholesale flag.
                        if (hasGoods && db.documentTypeDao().getByCode("1.1") == null) {
                            db.documentTypeDao().insert(new DocumentType("1.1", "ΤΙΜΟΛΟΓΙΟ ΠΩΛΗΣΗΣ", false, true, "ΤΠ" + series, 1, "NONE", "E3_561_001", true));
                        }
                        if (hasServices && db.documentTypeDao().getByCode("2.1") == null) {
                            db.documentTypeDao().insert(new DocumentType("2.1", "ΤΙΜΟΛΟΓΙΟ ΠΑΡΟΧΗΣ ΥΠΗΡΕΣΙΩΝ", false, false, "ΤΠΥ" + series, 1, "NONE", "E3_561_001", true));
                        }
                        // Wholesale credit invoice
                        if (db.documentTypeDao().getByCode("5.2") == null)
                            db.documentTypeDao().insert(new DocumentType("5.2", "ΠΙΣΤΩΤΙΚΟ ΤΙΜΟΛΟΓΙΟ", false, false, "ΠΤ" + series, 1, "NONE", "E3_561_001", true));
                    }

                    // DELIVERY
                    if (hasDelivery) {
                        // The delivery note is created whenever the delivery flag is set, whatever
                        // the goods and services choices.
                        if (db.documentTypeDao().getByCode("9.3") == null)
                            db.documentTypeDao().insert(new DocumentType("9.3", "ΔΕΛΤΙΟ ΑΠΟΣΤΟΛΗΣ", false, false, "ΔΑ" + series, 1, "NONE", "category3", true));
                    }
                    
                    // Internal Payment Receipt
                    if (db.documentTypeDao().getByCode("RECEIPT_PAYMENT") == null)
                        db.documentTypeDao().insert(new DocumentType("RECEIPT_PAYMENT", "ΑΠΟΔΕΙΞΗ ΕΙΣΠΡΑΞΗΣ", false, false, "ΕΙΣΠΡ", 1, "NONE", "NONE", true));

                    // 3. Create Departments based on Preferences
                    int order = 100; 
                    // Display order starts at 100 and increases only for departments actually
                    // created. For example, choosing only goods 13% and services 24% gives orders
                    // 100 and 101.
                    if (sharedPreferences.getBoolean("setup_create_goods_24", false)) {
                        if (db.departmentDao().getByName("Προϊόντα 24%") == null) 
                            db.departmentDao().insert(createDept("Προϊόντα 24%", "24", "1", "category1_1", order++));
                    }
                    if (sharedPreferences.getBoolean("setup_create_goods_13", false)) {
                        if (db.departmentDao().getByName("Προϊόντα 13%") == null) 
                            db.departmentDao().insert(createDept("Προϊόντα 13%", "13", "2", "category1_1", order++));
                    }
                    if (sharedPreferences.getBoolean("setup_create_services_24", false)) {
                        if (db.departmentDao().getByName("Υπηρεσίες 24%") == null) 
                            db.departmentDao().insert(createDept("Υπηρεσίες 24%", "24", "1", "category1_3", order++));
                    }
                    
                    // If goods were NOT selected, default to service receipt (11.2)
                    if (!hasGoods) {
                        // With no goods, no 11.1 type was created above, so the service receipt
                        // becomes the default.
                        defaultDocType = "11.2";
                    }
                }

                // 4. Update SharedPreferences
                sharedPreferences.edit().putBoolean("pref_wizard_created_data", true).apply();
                
                // Mark setup complete and save Default Document Type preference
                sharedPreferences.edit()
                        .putBoolean("pref_is_setup_complete", true)
                        .putString("default_doc_type", defaultDocType)
                        .apply();

                // Push when a bootstrap push is pending or data was created locally by the wizard
                boolean pendingBootstrapPush = sharedPreferences.getBoolean("pref_bootstrap_needs_push", false);
                // pref_wizard_created_data is written just above and cleared again after this
                // block, so here it only marks data written by this run.
                boolean dataCreatedByWizard = sharedPreferences.getBoolean("pref_wizard_created_data", false);
                // pushAllUsers runs before pushAll. The license is marked as bootstrapped only
                // when TokenManager has a license id.
                if (pendingBootstrapPush || dataCreatedByWizard) {
                    BootstrapSyncRepository.pushAllUsers(this);
                    BootstrapSyncRepository.pushAll(this);
                    // Mark bootstrap done for this license
                    String licId = TokenManager.getInstance(this).getLicenseId();
                    if (licId != null) {
                        BootstrapSyncRepository.markBootstrapDone(this, licId);
                    }
                    sharedPreferences.edit().putBoolean("pref_bootstrap_needs_push", false).apply();
                }
                // Both flags are reset, so a later run of this code starts from a clean state.
                sharedPreferences.edit().putBoolean("pref_wizard_created_data", false).apply();
                
                // Push device settings
                SyncRepository.pushDeviceSettings(this);
                
                // Restarts through SplashActivity and finishes the wizard so Back cannot return to
                // it.
                runOnUiThread(() -> {
                    Toast.makeText(this, getString(R.string.msg_setup_complete), Toast.LENGTH_LONG).show();
                    startActivity(new Intent(this, SplashActivity.class));
                    finish();
                });
                
            } catch (Exception e) {
                // Any exception from the database or the pushes ends up here. Inserts made before
                // the failure are not undone by this code; the buttons are enabled again so the
                // user can retry.
                Log.e("SetupWizard", "CRITICAL ERROR during setup", e);
                runOnUiThread(() -> {
                    Toast.makeText(this, getString(R.string.msg_error_fmt, e.getMessage()), Toast.LENGTH_LONG).show();
                    binding.btnNext.setEnabled(true);
                    binding.btnPrev.setEnabled(true);
                });
            }
        });
        executor.shutdown();
    }

    /**
     * The rate gets a percent sign, so 24 becomes 24%. The name also serves as the label, and the
     * measurement unit is fixed at 1.
     */
    private Department createDept(String name, String rate, String cat, String aadeCat, int order) {
        Department d = new Department();
        d.setName(name);
        d.setLabel(name);
        d.setVatRate(rate + "%");
        d.setVatCategory(cat);
        d.setAadeCategory(aadeCat);
        d.setMeasurementUnit("1");
        d.setDisplayOrder(order);
        return d;
    }

    /**
     * createFragment returns the pre-built instances from steps rather than new fragments, which
     * is what lets executeFinishSetup call saveState on the same objects the pager shows.
     */
    private class SetupAdapter extends FragmentStateAdapter {
        public SetupAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return steps.get(position);
        }

        @Override
        public int getItemCount() {
            return steps.size();
        }
    }
}
