/*
 * Copies a store's catalogue between the backend and the local Room database during first-time
 * setup, in one direction or the other. probeHasBackendData decides which direction makes sense.
 * pullAll pages through products, payment methods, document types and customers and upserts them
 * locally by a natural key. pushAll does the reverse. It first logs in with a manager PIN, then
 * loads every remote record into key-to-id maps so that matching local rows are updated rather
 * than created twice. A per-license preference flag records that bootstrap finished, and all the
 * work is meant to run on one shared single-thread executor.
 */
package com.lanmerix.easycash.repositories;

import android.content.Context;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.CustomerBranch;
import com.lanmerix.easycash.models.Department;
import com.lanmerix.easycash.models.DocumentType;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.models.User;
import com.lanmerix.easycash.network.ApiClient;
import com.lanmerix.easycash.network.CatalogPages;
import com.lanmerix.easycash.network.TokenManager;
import com.lanmerix.easycash.network.dto.CustomerBranchCreate;
import com.lanmerix.easycash.network.dto.CustomerBranchResponse;
import com.lanmerix.easycash.network.dto.CustomerCreate;
import com.lanmerix.easycash.network.dto.CustomerResponse;
import com.lanmerix.easycash.network.dto.CustomerUpdate;
import com.lanmerix.easycash.network.dto.DocumentTypeCreate;
import com.lanmerix.easycash.network.dto.DocumentTypeResponse;
import com.lanmerix.easycash.network.dto.DocumentTypeUpdate;
import com.lanmerix.easycash.network.dto.PaymentMethodCreate;
import com.lanmerix.easycash.network.dto.PaymentMethodResponse;
import com.lanmerix.easycash.network.dto.PaymentMethodUpdate;
import com.lanmerix.easycash.network.dto.ProductCreate;
import com.lanmerix.easycash.network.dto.ProductResponse;
import com.lanmerix.easycash.network.dto.ProductUpdate;
import com.lanmerix.easycash.network.dto.Token;
import com.lanmerix.easycash.network.dto.UserCreate;
import com.lanmerix.easycash.network.dto.UserPinLoginRequest;
import com.lanmerix.easycash.network.dto.UserResponse;
import com.lanmerix.easycash.network.dto.UserUpdate;
import com.lanmerix.easycash.network.services.ApiAuthService;
import com.lanmerix.easycash.network.services.CustomerApiService;
import com.lanmerix.easycash.network.services.DocumentTypeApiService;
import com.lanmerix.easycash.network.services.PaymentMethodApiService;
import com.lanmerix.easycash.network.services.ProductApiService;
import com.lanmerix.easycash.network.services.UserApiService;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.utils.LogHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Response;

/**
 * Bootstrap sync: pulls data from the backend into the local database,
 * or pushes local data to the backend.
 */
public class BootstrapSyncRepository {

    private static final String TAG = "BootstrapSync";
    /**
     * Combined with the license id to form one preference key per license, e.g. license "L1" gives
     * "bootstrap_done_for_L1".
     */
    private static final String PREF_BOOTSTRAP_PREFIX = "bootstrap_done_for_";
    /**
     * Static and single-threaded, so every task submitted through getExecutor runs one at a time,
     * in submission order, for the life of the process.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Listener for a bootstrap run: zero or more progress messages, then a success carrying
     * pushedLocal or a failure carrying an error string.
     */
    public interface Callback {
        void onProgress(String message);
        void onSuccess(boolean pushedLocal);
        void onFailure(String error);
    }

    // ================================================================
    // Section 1: Flag Helpers
    // ================================================================

    public static boolean isBootstrapDone(Context ctx, String licenseId) {
        // A license that has never been marked reads as false, so a fresh install or a new license
        // id always starts as not bootstrapped.
        return PreferenceManager.getDefaultSharedPreferences(ctx)
                .getBoolean(PREF_BOOTSTRAP_PREFIX + licenseId, false);
    }

    public static void markBootstrapDone(Context ctx, String licenseId) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following isBootstrapDone in the same process already sees true.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putBoolean(PREF_BOOTSTRAP_PREFIX + licenseId, true).apply();
        LogHelper.d(TAG, "Bootstrap marked done for license: " + licenseId);
    }

    // ================================================================
    // Section 2: Backend Probe
    // ================================================================

    /**
     * Probes the backend to see if it has any store data at all.
     * Checks products, customers, payment methods, and document types.
     *
     * @return true if ANY collection has at least 1 item
     * @throws IOException if the probe fails
     */
    public static boolean probeHasBackendData(Context ctx) throws IOException {
        // Each service is built from the context, so whatever credentials ApiClient attaches at
        // this moment apply to every probe call below.
        ProductApiService productSvc = ApiClient.createService(ctx, ProductApiService.class);
        CustomerApiService customerSvc = ApiClient.createService(ctx, CustomerApiService.class);
        PaymentMethodApiService paymentSvc = ApiClient.createService(ctx, PaymentMethodApiService.class);
        DocumentTypeApiService docSvc = ApiClient.createService(ctx, DocumentTypeApiService.class);

        // Check products first
        Response<List<ProductResponse>> pr = productSvc.getProducts(0, 1).execute();
        // A failed or bodiless response aborts the whole probe with an IOException instead of
        // being read as "empty", so the caller cannot mistake a network error for a blank backend.
        if (!pr.isSuccessful() || pr.body() == null)
            throw new IOException("Failed to probe products (HTTP " + pr.code() + ")");
        // Arguments (0, 1) ask for a first page of at most one item, which is enough to tell empty
        // from non-empty. The first non-empty collection returns true at once, so later
        // collections are never queried and a failure in them cannot surface.
        if (!pr.body().isEmpty()) return true;

        // Check customers
        Response<List<CustomerResponse>> cr = customerSvc.getCustomers(0, 1).execute();
        if (!cr.isSuccessful() || cr.body() == null)
            throw new IOException("Failed to probe customers (HTTP " + cr.code() + ")");
        if (!cr.body().isEmpty()) return true;

        // Check payment methods
        Response<List<PaymentMethodResponse>> pmr = paymentSvc.getPaymentMethods(0, 1).execute();
        if (!pmr.isSuccessful() || pmr.body() == null)
            throw new IOException("Failed to probe payments (HTTP " + pmr.code() + ")");
        if (!pmr.body().isEmpty()) return true;

        // Check document types
        Response<List<DocumentTypeResponse>> dr = docSvc.getDocumentTypes(0, 1).execute();
        if (!dr.isSuccessful() || dr.body() == null)
            throw new IOException("Failed to probe docs (HTTP " + dr.code() + ")");

        // Reaching here means the first three collections were all empty, so the answer rests only
        // on document types.
        return !dr.body().isEmpty();
    }

    // ================================================================
    // Section 3: Pull All (Backend → Local Room DB)
    // ================================================================

    /**
     * Pulls ALL data from the backend into the local Room database.
     */
    public static void pullAll(Context context) throws IOException {
        // Pull order is products, payment methods, document types, customers. An IOException from
        // any page read stops the pull midway and leaves the earlier sections already written.
        AppDatabase db = AppDatabase.getDatabase(context);

        // --- Products ---
        ProductApiService productSvc = ApiClient.createService(context, ProductApiService.class);
        // CatalogPages.read is handed a (skip, limit) page fetcher and the id getter, and returns
        // the full list that the loop below walks.
        List<ProductResponse> products = CatalogPages.read(
                (skip, limit) -> productSvc.getProducts(skip, limit).execute(),
                ProductResponse::getId);
        for (ProductResponse pr : products) {
            // Products carrying a non-empty deletedAt are skipped, so they are neither inserted
            // nor updated locally. A local department that already exists under that name is left
            // as it is.
            if (pr.getDeletedAt() != null && !pr.getDeletedAt().isEmpty()) continue;
            Department dept = toDepartment(pr);
            // Departments are matched by name, not by remote id. Copying the local id onto the
            // freshly built object makes update() replace that existing row with all fields taken
            // from the backend.
            Department existing = db.departmentDao().getByName(dept.getName());
            if (existing != null) {
                dept.setId(existing.getId());
                db.departmentDao().update(dept);
            } else {
                db.departmentDao().insert(dept);
            }
        }
        LogHelper.d(TAG, "Pulled " + products.size() + " products (departments)");

        // --- Payment Methods ---
        PaymentMethodApiService paymentSvc = ApiClient.createService(context, PaymentMethodApiService.class);
        List<PaymentMethodResponse> payments = CatalogPages.read(
                (skip, limit) -> paymentSvc.getPaymentMethods(skip, limit).execute(),
                PaymentMethodResponse::getId);
        for (PaymentMethodResponse pr : payments) {
            // This new object is only used on the insert path. On a name match the existing row is
            // mutated instead, so its local id and name stay as they are.
            PaymentMethod pm = new PaymentMethod(pr.getName(), pr.getBehavior(),
                    pr.getMydataPaymentCode(), pr.isActive(), pr.getDisplayOrder());
            pm.setProviderConfigJson(pr.getProviderConfigJson());
            pm.remoteId = pr.getId();
            pm.updatedAt = pr.getUpdatedAt();
            PaymentMethod existing = db.paymentMethodDao().getByName(pr.getName());
            if (existing != null) {
                existing.setBehavior(pr.getBehavior());
                existing.setMydataPaymentCode(pr.getMydataPaymentCode());
                existing.setActive(pr.isActive());
                existing.setDisplayOrder(pr.getDisplayOrder());
                existing.setProviderConfigJson(pr.getProviderConfigJson());
                existing.remoteId = pr.getId();
                existing.updatedAt = pr.getUpdatedAt();
                db.paymentMethodDao().update(existing);
            } else {
                db.paymentMethodDao().insert(pm);
            }
        }
        LogHelper.d(TAG, "Pulled " + payments.size() + " payment methods");

        // --- Document Types ---
        DocumentTypeApiService docSvc = ApiClient.createService(context, DocumentTypeApiService.class);
        List<DocumentTypeResponse> docTypes = CatalogPages.read(
                (skip, limit) -> docSvc.getDocumentTypes(skip, limit).execute(),
                DocumentTypeResponse::getId);
        for (DocumentTypeResponse dr : docTypes) {
            DocumentType dt = new DocumentType(dr.getCode(), dr.getName(),
                    dr.isRetailInvoice(), dr.isAlsoDeliveryNote(),
                    dr.getDefaultSeries(), dr.getNextNumber(), dr.getVatExemptionReason(),
                    dr.getIncomeCharacterization(), dr.isActive());
            dt.remoteId = dr.getId();
            dt.updatedAt = dr.getUpdatedAt();
            // Document types are matched by code. On a match only the fields below are
            // overwritten, so the local name and retail-invoice flag are kept from the existing
            // row.
            DocumentType existing = db.documentTypeDao().getByCode(dr.getCode());
            if (existing != null) {
                existing.defaultSeries = dr.getDefaultSeries();
                existing.nextNumber = dr.getNextNumber();
                existing.vatExemptionReason = dr.getVatExemptionReason();
                existing.incomeCharacterization = dr.getIncomeCharacterization();
                existing.isAlsoDeliveryNote = dr.isAlsoDeliveryNote();
                existing.isActive = dr.isActive();
                existing.remoteId = dr.getId();
                existing.updatedAt = dr.getUpdatedAt();
                db.documentTypeDao().update(existing);
            } else {
                db.documentTypeDao().insert(dt);
            }
        }
        LogHelper.d(TAG, "Pulled " + docTypes.size() + " document types");

        // --- Customers ---
        CustomerApiService customerSvc = ApiClient.createService(context, CustomerApiService.class);
        List<CustomerResponse> customers = CatalogPages.read(
                (skip, limit) -> customerSvc.getCustomers(skip, limit).execute(),
                CustomerResponse::getId);
        for (CustomerResponse cr : customers) {
            Customer c = new Customer(cr.getAfm(), cr.getName(), cr.getCommercialTitle(),
                    cr.getStreet(), cr.getStreetNumber(), cr.getCity(), cr.getPostalCode(),
                    cr.getProfession(), cr.getTaxAuthority(), cr.getEmail(),
                    cr.getPhone(), cr.isWholesale(), cr.getCountryCode());
            // Only a non-null backend balance is copied onto the record.
            if (cr.getOutstandingBalance() != null) {
                c.setOutstandingBalance(cr.getOutstandingBalance());
                LogHelper.d(TAG,
                        "Bootstrap pullCustomers: " + cr.getName() + " backend balance=" + cr.getOutstandingBalance());
            } else {
                LogHelper.d(TAG,
                        "Bootstrap pullCustomers: " + cr.getName() + " backend balance=NULL (keeping local)");
            }
            c.remoteId = cr.getId();

            // Matching is by AFM only. A backend customer with a null AFM never finds a local
            // match and is inserted as a new row on every pull.
            Customer existing = cr.getAfm() != null ? db.customerDao().getCustomerByAfm(cr.getAfm()) : null;
            if (existing != null) {
                // Reusing the local id turns updateCustomer into a full replace of the matched row
                // with the values built from the response, except a null backend balance, which
                // keeps the local one.
                c.id = existing.id;
                if (cr.getOutstandingBalance() == null) c.setOutstandingBalance(existing.getOutstandingBalance());
                c.remoteId = cr.getId();
                db.customerDao().updateCustomer(c);
                // Branches are attached using the local customer id: the matched row's id here,
                // and the id returned by insert on the other path.
                upsertBranches(db, c.id, cr.getBranches());
            } else {
                long id = db.customerDao().insertCustomer(c);
                upsertBranches(db, id, cr.getBranches());
            }
        }
        LogHelper.d(TAG, "Pulled " + customers.size() + " customers");
    }

    /**
     * Merges backend branches into a customer's local branches by branchNumber. A null list leaves
     * everything untouched, and local branches missing from the backend list are never deleted.
     */
    private static void upsertBranches(AppDatabase db, long customerId, List<CustomerBranchResponse> branches) {
        if (branches == null) return;
        // The local branches are read once, before the loop. If two backend branches share a
        // branch number that is new locally, neither finds the other, so both are inserted.
        List<CustomerBranch> existing = db.customerDao().getBranchesForCustomer(customerId);
        for (CustomerBranchResponse br : branches) {
            boolean found = false;
            for (CustomerBranch eb : existing) {
                // A backend branch with a null branchNumber never matches and is always inserted,
                // so repeated pulls add it again each time.
                if (br.getBranchNumber() != null && br.getBranchNumber().equals(eb.branchNumber)) {
                    eb.street = br.getStreet();
                    eb.streetNumber = br.getStreetNumber();
                    eb.city = br.getCity();
                    eb.postalCode = br.getPostalCode();
                    eb.remoteId = br.getId();
                    db.customerDao().updateBranch(eb);
                    found = true;
                    break;
                }
            }
            if (!found) {
                CustomerBranch cb = new CustomerBranch(customerId, br.getBranchNumber(),
                        br.getStreet(), br.getStreetNumber(), br.getCity(), br.getPostalCode());
                cb.remoteId = br.getId();
                db.customerDao().insertBranch(cb);
            }
        }
    }

    /**
     * Maps a backend product onto a local Department with no local id set. The caller decides
     * between insert and update by looking the name up.
     */
    private static Department toDepartment(ProductResponse p) {
        Department d = new Department();
        d.setName(p.getName());
        // A missing label falls back to the product name, so the local label is never null when a
        // name exists.
        d.setLabel(p.getLabel() != null ? p.getLabel() : p.getName());
        d.setBarcode(p.getBarcode());
        d.setGroup(p.getGroup());
        d.setDefaultPrice(p.getDefaultPrice());
        d.setVatRate(p.getVatRate());
        d.setVatExemptionReason(p.getVatExemptionReason());
        d.setAadeCategory(p.getAadeCategory());
        d.setMeasurementUnit(p.getMeasurementUnit());
        d.setDisplayOrder(p.getDisplayOrder());
        d.setColor(p.getColor());
        d.isTax = p.isTax();
        d.taxType = p.getTaxType();
        d.taxCategory = p.getTaxCategory();
        d.taxAmountType = p.getTaxAmountType();
        d.taxDefaultAmount = p.getTaxDefaultAmount();
        d.setStockQuantity(p.getStockQuantity());
        d.setWarnLimit(p.getWarnLimit());
        d.setActive(p.isActive());
        // A null isDepartment flag is treated as true.
        d.setDepartment(p.getIsDepartment() != null ? p.getIsDepartment() : true);
        d.setRemoteId(p.getId());
        d.setUpdatedAt(p.getUpdatedAt());
        return d;
    }


    // ================================================================
    // Section 4: Push All (Local Room DB → Backend)
    // ================================================================

    /**
     * Pushes ALL local data from Room to the backend.
     * Requires a valid usertoken; acquires one internally.
     */
    public static void pushAll(Context context) throws IOException {
        // Push order is token, remote snapshots, products, payment methods, document types,
        // customers, then device settings. A later step runs only if the earlier ones did not
        // throw.
        AppDatabase db = AppDatabase.getDatabase(context);
        try {
            // Acquire user token for push operations
            if (!acquireUserToken(context)) {
                Log.e(TAG, "Push aborted: could not acquire user token");
                throw new IOException("Could not acquire user token");
            }

            // Fetch what already exists on the backend so we update instead of
            // creating a duplicate.
            Map<String, String> existingProducts = fetchExistingProducts(context);
            Map<String, String> existingPayments = fetchExistingPaymentMethods(context);
            Map<String, String> existingDocTypes = fetchExistingDocumentTypes(context);
            Map<String, String> existingCustomers = fetchExistingCustomers(context);

            ProductApiService productSvc = ApiClient.createService(context, ProductApiService.class);

            // --- Push Products (Departments) ---
            List<Department> departments = db.departmentDao().getAll();
            for (Department d : departments) {
                // Local departments are matched to remote products by name. With names A and B on
                // the server and a local department named A, A is updated through its remote id
                // and any other local department is created.
                String existingId = existingProducts.get(d.getName());
                if (existingId != null) {
                    Response<ProductResponse> r = productSvc.updateProduct(existingId, toProductUpdate(d)).execute();
                    // A non-2xx reply is only logged and the loop moves on, so one rejected record
                    // does not stop the rest of the push.
                    if (!r.isSuccessful()) Log.e(TAG, "Push product update failed (" + r.code() + "): " + d.getName());
                } else {
                    Response<ProductResponse> r = productSvc.createProduct(toProductCreate(d)).execute();
                    if (!r.isSuccessful()) Log.e(TAG, "Push product create failed (" + r.code() + "): " + d.getName());
                }
            }

            // --- Push Payment Methods ---
            PaymentMethodApiService paymentSvc = ApiClient.createService(context, PaymentMethodApiService.class);
            List<PaymentMethod> payments = db.paymentMethodDao().getAll();
            for (PaymentMethod pm : payments) {
                // Payment methods are matched by name, using the snapshot map fetched above.
                String existingId = existingPayments.get(pm.getName());
                if (existingId != null) {
                    PaymentMethodUpdate u = new PaymentMethodUpdate();
                    u.setName(pm.getName()); u.setBehavior(pm.getBehavior());
                    u.setMydataPaymentCode(pm.getMydataPaymentCode()); u.setActive(pm.isActive());
                    u.setDisplayOrder(pm.getDisplayOrder()); u.setProviderConfigJson(pm.getProviderConfigJson());
                    Response<PaymentMethodResponse> r = paymentSvc.updatePaymentMethod(existingId, u).execute();
                    if (!r.isSuccessful()) Log.e(TAG, "Push payment method update failed (" + r.code() + "): " + pm.getName());
                } else {
                    PaymentMethodCreate c = new PaymentMethodCreate();
                    c.setName(pm.getName()); c.setBehavior(pm.getBehavior());
                    c.setMydataPaymentCode(pm.getMydataPaymentCode());
                    c.setActive(pm.isActive()); c.setDisplayOrder(pm.getDisplayOrder());
                    c.setProviderConfigJson(pm.getProviderConfigJson());
                    Response<PaymentMethodResponse> r = paymentSvc.createPaymentMethod(c).execute();
                    if (!r.isSuccessful()) Log.e(TAG, "Push payment method failed (" + r.code() + "): " + pm.getName());
                }
            }

            // --- Push Document Types ---
            DocumentTypeApiService docSvc = ApiClient.createService(context, DocumentTypeApiService.class);
            List<DocumentType> docTypes = db.documentTypeDao().getAllList();
            for (DocumentType dt : docTypes) {
                // Document types are matched by their code, the same key
                // fetchExistingDocumentTypes stores.
                String existingId = existingDocTypes.get(dt.code);
                if (existingId != null) {
                    DocumentTypeUpdate u = new DocumentTypeUpdate();
                    u.setCode(dt.code); u.setName(dt.name);
                    u.setRetailInvoice(dt.isRetailInvoice); u.setAlsoDeliveryNote(dt.isAlsoDeliveryNote);
                    u.setDefaultSeries(dt.defaultSeries); u.setNextNumber(dt.nextNumber);
                    u.setActive(dt.isActive); u.setVatExemptionReason(dt.vatExemptionReason);
                    u.setIncomeCharacterization(dt.incomeCharacterization);
                    Response<DocumentTypeResponse> r = docSvc.updateDocumentType(existingId, u).execute();
                    if (!r.isSuccessful()) Log.e(TAG, "Push document type update failed (" + r.code() + "): " + dt.code);
                } else {
                    DocumentTypeCreate c = new DocumentTypeCreate();
                    c.setCode(dt.code); c.setName(dt.name);
                    c.setRetailInvoice(dt.isRetailInvoice); c.setAlsoDeliveryNote(dt.isAlsoDeliveryNote);
                    c.setDefaultSeries(dt.defaultSeries); c.setNextNumber(dt.nextNumber);
                    c.setActive(dt.isActive); c.setVatExemptionReason(dt.vatExemptionReason);
                    c.setIncomeCharacterization(dt.incomeCharacterization);
                    Response<DocumentTypeResponse> r = docSvc.createDocumentType(c).execute();
                    if (!r.isSuccessful()) Log.e(TAG, "Push document type failed (" + r.code() + "): " + dt.code);
                }
            }

            // --- Push Customers (matched by AFM) ---
            CustomerApiService customerSvc = ApiClient.createService(context, CustomerApiService.class);
            List<Customer> customers = db.customerDao().getAllCustomers();
            for (Customer c : customers) {
                // A null AFM never matches, because fetchExistingCustomers stores only non-null
                // AFMs as keys, so such a customer is always sent as a create.
                String existingId = existingCustomers.get(c.getAfm());
                if (existingId != null) {
                    CustomerUpdate u = new CustomerUpdate();
                    u.setAfm(c.getAfm());
                    u.setName(c.getName()); u.setCommercialTitle(c.getCommercialTitle());
                    u.setStreet(c.getStreet()); u.setStreetNumber(c.getStreetNumber());
                    u.setCity(c.getCity()); u.setPostalCode(c.getPostalCode());
                    u.setProfession(c.getProfession()); u.setTaxAuthority(c.getTaxAuthority());
                    u.setEmail(c.getEmail()); u.setPhone(c.getPhone());
                    u.setWholesale(c.isWholesale()); u.setCountryCode(c.getCountryCode());
                    Response<CustomerResponse> r = customerSvc.updateCustomer(existingId, u).execute();
                    if (!r.isSuccessful()) Log.e(TAG, "Push customer update failed (" + r.code() + "): " + c.getName());
                } else {
                    CustomerCreate cc = new CustomerCreate();
                    cc.setAfm(c.getAfm());
                    cc.setName(c.getName()); cc.setCommercialTitle(c.getCommercialTitle());
                    cc.setStreet(c.getStreet()); cc.setStreetNumber(c.getStreetNumber());
                    cc.setCity(c.getCity()); cc.setPostalCode(c.getPostalCode());
                    cc.setProfession(c.getProfession()); cc.setTaxAuthority(c.getTaxAuthority());
                    cc.setEmail(c.getEmail()); cc.setPhone(c.getPhone());
                    cc.setWholesale(c.isWholesale()); cc.setCountryCode(c.getCountryCode());
                    // The android id is always sent as null on customer creation.
                    cc.setAndroidId(null);

                    // Branches are sent only when a customer is created. An updated customer's
                    // branches are not pushed by this method.
                    List<CustomerBranch> branches = db.customerDao().getBranchesForCustomer(c.id);
                    if (branches != null && !branches.isEmpty()) {
                        List<CustomerBranchCreate> branchCreates = new ArrayList<>();
                        for (CustomerBranch b : branches) {
                            CustomerBranchCreate bc = new CustomerBranchCreate();
                            bc.setBranchNumber(b.branchNumber);
                            bc.setStreet(b.street); bc.setStreetNumber(b.streetNumber);
                            bc.setCity(b.city); bc.setPostalCode(b.postalCode);
                            branchCreates.add(bc);
                        }
                        cc.setBranches(branchCreates);
                    }
                    Response<CustomerResponse> r = customerSvc.createCustomer(cc).execute();
                    if (!r.isSuccessful()) Log.e(TAG, "Push customer failed (" + r.code() + "): " + c.getName());
                }
            }

            // Push device settings
            SyncRepository.pushDeviceSettings(context);

            LogHelper.d(TAG, "Push complete");

        } catch (Exception e) {
            // Any failure, including unchecked ones, is rethrown as an IOException with the
            // original as its cause.
            throw new IOException("Push failed", e);
        } finally {
            // Runs on success and on every failure alike, including a failed token login, so the
            // user token obtained for the push never outlives this call.
            TokenManager.getInstance(context).clearUserToken();
        }
    }

    /**
     * Pushes all local users to the backend.
     */
    public static void pushAllUsers(Context context) throws IOException {
        // Unlike pushAll, this method neither acquires nor clears a user token and pushes no
        // device settings. It uses whatever credentials ApiClient applies at call time.
        AppDatabase db = AppDatabase.getDatabase(context);
        try {
            Map<String, String> existingUsers = fetchExistingUsers(context);
            UserApiService userSvc = ApiClient.createService(context, UserApiService.class);
            List<User> users = db.userDao().getAll();
            for (User u : users) {
                // A user is matched first by email, then by the "name:"-prefixed key. A local user
                // with a null email and name "Cashier1" looks up "name:Cashier1".
                String existingId = existingUsers.get(u.getEmail());
                if (existingId == null && u.getName() != null)
                    existingId = existingUsers.get("name:" + u.getName());
                if (existingId != null) {
                    Response<UserResponse> r = userSvc.updateUser(existingId, toUserUpdate(u)).execute();
                    if (!r.isSuccessful()) Log.e(TAG, "Push user update failed (" + r.code() + "): " + u.getName());
                    // After an update the local row is not rewritten, so its remoteId and
                    // updatedAt keep their previous values.
                    continue;
                }

                UserCreate c = new UserCreate();
                c.setName(u.getName()); c.setEmail(u.getEmail());
                c.setRole(u.getRole()); c.setPin(u.getPin());
                c.setActive(u.isActive());
                // Store and license ids come from TokenManager, so they must have been saved there
                // before this push runs.
                c.setStoreId(TokenManager.getInstance(context).getStoreId());
                c.setLicenseId(TokenManager.getInstance(context).getLicenseId());
                Response<UserResponse> r = userSvc.createUser(c).execute();
                if (r.isSuccessful() && r.body() != null) {
                    // Only a successful create with a body writes the server's id and timestamp
                    // back, which links the local user to its remote record.
                    u.remoteId = r.body().getId();
                    u.updatedAt = r.body().getUpdatedAt();
                    db.userDao().update(u);
                } else {
                    Log.e(TAG, "Push user create failed (" + r.code() + "): " + u.getName());
                }
            }
            LogHelper.d(TAG, "Users push complete");
        } catch (Exception e) {
            throw new IOException("Push users failed", e);
        }
    }

    /**
     * Logs in with a PIN and stores the returned token in TokenManager. It returns true only when
     * that token was saved. Every failure, including exceptions, is logged and reported as false.
     */
    public static boolean acquireUserToken(Context context) {
        try {
            // Find the MANAGER's PIN from local Room
            AppDatabase db = AppDatabase.getDatabase(context);
            List<User> users = db.userDao().getAll();

            String pin = null;
            // Takes the PIN of the first MANAGER with a non-null PIN, in the order the DAO returns
            // users.
            for (User u : users) {
                if ("MANAGER".equals(u.getRole()) && u.getPin() != null) {
                    pin = u.getPin(); break;
                }
            }
            if (pin == null) {
                // When no local manager has a PIN, the PIN saved in preferences under
                // setup_manager_pin is used, with a built-in default when that key is missing.
                pin = PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("setup_manager_pin", "1234");
            }

            ApiAuthService authSvc = ApiClient.getAuthService(context);
            Response<Token> r = authSvc.loginUserPin(
                    new UserPinLoginRequest(pin)).execute();

            if (r.isSuccessful() && r.body() != null) {
                TokenManager tm = TokenManager.getInstance(context);
                // Both the access token and its type are stored, for later requests that use the
                // user token.
                tm.saveUserToken(r.body().getAccessToken(), r.body().getTokenType());
                LogHelper.d(TAG, "Acquired user token for push");
                return true;
            } else {
                Log.e(TAG, "User pin login failed (" + r.code() + "): "
                        + (r.errorBody() != null ? r.errorBody().string() : ""));
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to acquire user token", e);
            return false;
        }
    }

    // ================================================================
    // Section 5: Conversion Helpers
    // ================================================================

    private static ProductCreate toProductCreate(Department d) {
        // Builds the create body for a department, carrying its tax, stock and warn-limit fields.
        // No remote id is sent, so the server assigns one.
        ProductCreate pc = new ProductCreate();
        pc.setName(d.getName()); pc.setLabel(d.getLabel());
        pc.setBarcode(d.getBarcode()); pc.setGroup(d.getGroup());
        pc.setDefaultPrice(d.getDefaultPrice()); pc.setVatRate(d.getVatRate());
        pc.setVatExemptionReason(d.getVatExemptionReason());
        pc.setAadeCategory(d.getAadeCategory()); pc.setColor(d.getColor());
        pc.setMeasurementUnit(d.getMeasurementUnit());
        pc.setDisplayOrder(d.getDisplayOrder()); pc.setActive(d.isActive());
        pc.setTax(d.isTax); pc.setTaxType(d.taxType);
        pc.setTaxCategory(d.taxCategory);
        pc.setTaxAmountType(d.taxAmountType);
        pc.setTaxDefaultAmount(d.taxDefaultAmount);
        pc.setStockQuantity(d.getStockQuantity()); pc.setWarnLimit(d.getWarnLimit());
        pc.setIsDepartment(d.isDepartment());
        return pc;
    }

    // ================================================================
    // Section 6: Shared Utilities
    // ================================================================

    /**
     * Single-thread executor for bootstrap sync work.
     */
    public static ExecutorService getExecutor() {
        // Callers should run bootstrap work here, so a probe, pull or push never overlaps another
        // one started through this method.
        return executor;
    }

    // ========== Push dedup helpers ==========
    // Fetch everything already on the server once, then match local records by a
    // natural key so a re-push updates instead of inserting a duplicate.

    private static Map<String, String> fetchExistingProducts(Context context) throws IOException {
        // Maps product name to remote id. Entries with a null name or id are dropped, and for
        // duplicate names the last one read wins, since put replaces the earlier value.
        Map<String, String> m = new HashMap<>();
        ProductApiService svc = ApiClient.createService(context, ProductApiService.class);
        for (ProductResponse r : CatalogPages.read(
                (skip, limit) -> svc.getProducts(skip, limit).execute(), ProductResponse::getId)) {
            if (r.getName() != null && r.getId() != null) m.put(r.getName(), r.getId());
        }
        return m;
    }

    private static Map<String, String> fetchExistingPaymentMethods(Context context) throws IOException {
        // Maps payment method name to remote id, the key pushAll uses to choose update or create.
        Map<String, String> m = new HashMap<>();
        PaymentMethodApiService svc = ApiClient.createService(context, PaymentMethodApiService.class);
        for (PaymentMethodResponse r : CatalogPages.read(
                (skip, limit) -> svc.getPaymentMethods(skip, limit).execute(), PaymentMethodResponse::getId)) {
            if (r.getName() != null && r.getId() != null) m.put(r.getName(), r.getId());
        }
        return m;
    }

    private static Map<String, String> fetchExistingDocumentTypes(Context context) throws IOException {
        // Keyed by document type code, the same key pullAll uses to match local rows.
        Map<String, String> m = new HashMap<>();
        DocumentTypeApiService svc = ApiClient.createService(context, DocumentTypeApiService.class);
        for (DocumentTypeResponse r : CatalogPages.read(
                (skip, limit) -> svc.getDocumentTypes(skip, limit).execute(), DocumentTypeResponse::getId)) {
            if (r.getCode() != null && r.getId() != null) m.put(r.getCode(), r.getId());
        }
        return m;
    }

    private static Map<String, String> fetchExistingCustomers(Context context) throws IOException {
        // Keyed by AFM. Remote customers without an AFM are left out, so they can never be matched
        // on push.
        Map<String, String> m = new HashMap<>();
        CustomerApiService svc = ApiClient.createService(context, CustomerApiService.class);
        for (CustomerResponse r : CatalogPages.read(
                (skip, limit) -> svc.getCustomers(skip, limit).execute(), CustomerResponse::getId)) {
            if (r.getAfm() != null && r.getId() != null) m.put(r.getAfm(), r.getId());
        }
        return m;
    }

    private static Map<String, String> fetchExistingUsers(Context context) throws IOException {
        // Holds two kinds of key in one map: the raw email, and the name behind a "name:" prefix.
        // The prefix keeps a name from colliding with an identical email string.
        Map<String, String> m = new HashMap<>();
        UserApiService svc = ApiClient.createService(context, UserApiService.class);
        for (UserResponse r : CatalogPages.read(
                (skip, limit) -> svc.getUsers(skip, limit).execute(), UserResponse::getId)) {
            // Records without an id are dropped entirely, so neither of their keys can be matched.
            if (r.getId() == null) continue;
            if (r.getEmail() != null) m.put(r.getEmail(), r.getId());
            if (r.getName() != null)  m.put("name:" + r.getName(), r.getId());
        }
        return m;
    }

    private static ProductUpdate toProductUpdate(Department d) {
        // The update body carries fewer fields than toProductCreate. Tax type, category and amount
        // fields, stock and warn limit are not included.
        ProductUpdate u = new ProductUpdate();
        u.setName(d.getName()); u.setLabel(d.getLabel()); u.setBarcode(d.getBarcode());
        u.setGroup(d.getGroup()); u.setDefaultPrice(d.getDefaultPrice());
        u.setVatRate(d.getVatRate()); u.setVatExemptionReason(d.getVatExemptionReason());
        u.setAadeCategory(d.getAadeCategory()); u.setColor(d.getColor());
        u.setMeasurementUnit(d.getMeasurementUnit()); u.setDisplayOrder(d.getDisplayOrder());
        u.setActive(d.isActive()); u.setTax(d.isTax()); u.setIsDepartment(d.isDepartment());
        return u;
    }

    private static UserUpdate toUserUpdate(User u) {
        // Carries name, email, role, PIN and active flag. Store and license ids are only set when
        // a user is created.
        UserUpdate upd = new UserUpdate();
        upd.setName(u.getName()); upd.setEmail(u.getEmail());
        upd.setRole(u.getRole()); upd.setPin(u.getPin()); upd.setActive(u.isActive());
        return upd;
    }
}
