/*
 * Stores and loads DocumentType objects as rows of the SQLite table document_types through Room.
 * Writes go through two adapters that the constructor builds once: an insert-or-replace and an
 * update keyed by id. Reads prepare a SELECT, look up each column's position by name, then copy
 * every row into a new DocumentType. Every public method runs its work through
 * DBUtil.performBlocking on the shared __db, so the caller's thread waits until the database work
 * is done. Booleans are stored as the integers 1 and 0, and null strings as SQL NULL; the write
 * and read paths must agree on the same twelve columns.
 */
package com.lanmerix.easycash.persistence;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.lanmerix.easycash.models.DocumentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements DocumentTypeDao with hand-written SQL and manual binding, with no type converters.
 * The column names in the SQL strings and in the getColumnIndexOrThrow calls must match the
 * document_types table exactly, or the reads throw at run time.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DocumentTypeDao_Impl implements DocumentTypeDao {
  // The one RoomDatabase every method opens connections from; this class never closes it.
  private final RoomDatabase __db;

  // Holds only the insert SQL text and the binding logic; each call to insert runs it on the
  // connection that performBlocking supplies.
  private final EntityInsertAdapter<DocumentType> __insertAdapterOfDocumentType;

  // Holds the UPDATE text and its binding logic; update uses it through handle, matching rows by
  // the entity's id.
  private final EntityDeleteOrUpdateAdapter<DocumentType> __updateAdapterOfDocumentType;

  // Builds both adapters once per instance, so later calls reuse the same query text and binding
  // code instead of rebuilding them.
  public DocumentTypeDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfDocumentType = new EntityInsertAdapter<DocumentType>() {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) sends an id of 0 to SQLite as NULL rather than as the key 0, while any
        // other id, say 7, is stored as given. OR REPLACE makes a row that clashes with a unique
        // key on the table be deleted and replaced rather than causing an error.
        return "INSERT OR REPLACE INTO `document_types` (`id`,`code`,`name`,`is_retail_invoice`,`is_also_delivery_note`,`defaultSeries`,`nextNumber`,`is_active`,`vatExemptionReason`,`incomeCharacterization`,`remoteId`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final DocumentType entity) {
        // Parameter positions 1 to 12 follow the column list in the INSERT text; reordering either
        // side without the other would write values into the wrong columns.
        statement.bindLong(1, entity.id);
        // Each nullable String is bound as SQL NULL when it is null, because bindText is only
        // given a real string.
        if (entity.code == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.code);
        }
        if (entity.name == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.name);
        }
        // Booleans become 1 for true and 0 for false, so isRetailInvoice true is stored as 1; the
        // read methods turn any non-zero value back into true.
        final int _tmp = entity.isRetailInvoice ? 1 : 0;
        statement.bindLong(4, _tmp);
        final int _tmp_1 = entity.isAlsoDeliveryNote ? 1 : 0;
        statement.bindLong(5, _tmp_1);
        if (entity.defaultSeries == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.defaultSeries);
        }
        // nextNumber is an int widened to long for binding; the stored counter therefore starts
        // within int range.
        statement.bindLong(7, entity.nextNumber);
        final int _tmp_2 = entity.isActive ? 1 : 0;
        statement.bindLong(8, _tmp_2);
        if (entity.vatExemptionReason == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.vatExemptionReason);
        }
        if (entity.incomeCharacterization == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.incomeCharacterization);
        }
        if (entity.remoteId == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.remoteId);
        }
        // updatedAt is kept as text exactly as the entity holds it; no date parsing or formatting
        // happens here.
        if (entity.updatedAt == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.updatedAt);
        }
      }
    };
    this.__updateAdapterOfDocumentType = new EntityDeleteOrUpdateAdapter<DocumentType>() {
      @Override
      @NonNull
      protected String createQuery() {
        // The SET list rewrites all twelve columns, including id, and the WHERE clause takes a
        // thirteenth parameter. OR ABORT means a constraint failure stops this statement, undoes
        // its changes and raises an error, instead of replacing rows as the insert does.
        return "UPDATE OR ABORT `document_types` SET `id` = ?,`code` = ?,`name` = ?,`is_retail_invoice` = ?,`is_also_delivery_note` = ?,`defaultSeries` = ?,`nextNumber` = ?,`is_active` = ?,`vatExemptionReason` = ?,`incomeCharacterization` = ?,`remoteId` = ?,`updatedAt` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final DocumentType entity) {
        // Positions 1 to 12 mirror the SET list in the same order as the insert binding, so a
        // column added to one must be added to both.
        statement.bindLong(1, entity.id);
        if (entity.code == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.code);
        }
        if (entity.name == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.name);
        }
        final int _tmp = entity.isRetailInvoice ? 1 : 0;
        statement.bindLong(4, _tmp);
        final int _tmp_1 = entity.isAlsoDeliveryNote ? 1 : 0;
        statement.bindLong(5, _tmp_1);
        if (entity.defaultSeries == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.defaultSeries);
        }
        // Same int-to-long widening as the insert; an update overwrites nextNumber with whatever
        // the passed object holds, which can undo an increment made after that object was read.
        statement.bindLong(7, entity.nextNumber);
        final int _tmp_2 = entity.isActive ? 1 : 0;
        statement.bindLong(8, _tmp_2);
        if (entity.vatExemptionReason == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.vatExemptionReason);
        }
        if (entity.incomeCharacterization == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.incomeCharacterization);
        }
        if (entity.remoteId == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.remoteId);
        }
        if (entity.updatedAt == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.updatedAt);
        }
        // The WHERE parameter is the same entity.id bound at position 1, so id is rewritten to its
        // own value; an update can change every other column but never moves a row to a different
        // id.
        statement.bindLong(13, entity.id);
      }
    };
  }

  @Override
  public long insert(final DocumentType documentType) {
    // The flags ask for a writable connection inside a transaction; the row id is given back.
    return DBUtil.performBlocking(this.__db, false, true, (_connection) -> {
      return this.__insertAdapterOfDocumentType.insertAndReturnId(_connection, documentType);
    });
  }

  @Override
  public void update(final DocumentType documentType) {
    DBUtil.performBlocking(this.__db, false, true, (_connection) -> {
      // handle runs the UPDATE for this one object. If no row has the object's id, nothing changes
      // and no error is raised, because the affected-row count is ignored.
      this.__updateAdapterOfDocumentType.handle(_connection, documentType);
      return null;
    });
  }

  @Override
  public List<DocumentType> getAll() {
    // The flags select read-only work with no transaction. Only rows with is_active equal to 1 are
    // returned; since writes store isActive as 1 or 0, this means rows saved with isActive true.
    return DBUtil.performBlocking(this.__db, true, false, (_connection) -> {
      final String _sql = "SELECT * FROM document_types WHERE is_active = 1";
      // The prepared statement must be closed on every path, so all mapping below sits in a try
      // whose finally closes it.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Positions are looked up by name once, before stepping, because SELECT * follows the
        // table's column order rather than the order used in the insert text. A missing column
        // makes getColumnIndexOrThrow throw before any row is read.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "code");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfIsRetailInvoice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_retail_invoice");
        final int _columnIndexOfIsAlsoDeliveryNote = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_also_delivery_note");
        final int _columnIndexOfDefaultSeries = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "defaultSeries");
        final int _columnIndexOfNextNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "nextNumber");
        final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_active");
        final int _columnIndexOfVatExemptionReason = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vatExemptionReason");
        final int _columnIndexOfIncomeCharacterization = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "incomeCharacterization");
        final int _columnIndexOfRemoteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "remoteId");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        // With no matching rows the loop never runs and an empty list is returned, never null.
        final List<DocumentType> _result = new ArrayList<DocumentType>();
        // step moves to the next row each time and returns false after the last one, which ends
        // the loop.
        while (_stmt.step()) {
          final DocumentType _item = new DocumentType();
          // The key is read as a long and cast to int, because the entity field is an int.
          _item.id = (int) (_stmt.getLong(_columnIndexOfId));
          // Each nullable text column is checked with isNull first, so SQL NULL becomes a Java
          // null rather than being read as text.
          if (_stmt.isNull(_columnIndexOfCode)) {
            _item.code = null;
          } else {
            _item.code = _stmt.getText(_columnIndexOfCode);
          }
          if (_stmt.isNull(_columnIndexOfName)) {
            _item.name = null;
          } else {
            _item.name = _stmt.getText(_columnIndexOfName);
          }
          // Any non-zero stored value maps to true: 1 gives true and 0 gives false.
          final int _tmp = (int) (_stmt.getLong(_columnIndexOfIsRetailInvoice));
          _item.isRetailInvoice = _tmp != 0;
          final int _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsAlsoDeliveryNote));
          _item.isAlsoDeliveryNote = _tmp_1 != 0;
          if (_stmt.isNull(_columnIndexOfDefaultSeries)) {
            _item.defaultSeries = null;
          } else {
            _item.defaultSeries = _stmt.getText(_columnIndexOfDefaultSeries);
          }
          // nextNumber is narrowed to int in the same way as id.
          _item.nextNumber = (int) (_stmt.getLong(_columnIndexOfNextNumber));
          final int _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsActive));
          _item.isActive = _tmp_2 != 0;
          if (_stmt.isNull(_columnIndexOfVatExemptionReason)) {
            _item.vatExemptionReason = null;
          } else {
            _item.vatExemptionReason = _stmt.getText(_columnIndexOfVatExemptionReason);
          }
          if (_stmt.isNull(_columnIndexOfIncomeCharacterization)) {
            _item.incomeCharacterization = null;
          } else {
            _item.incomeCharacterization = _stmt.getText(_columnIndexOfIncomeCharacterization);
          }
          if (_stmt.isNull(_columnIndexOfRemoteId)) {
            _item.remoteId = null;
          } else {
            _item.remoteId = _stmt.getText(_columnIndexOfRemoteId);
          }
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _item.updatedAt = null;
          } else {
            _item.updatedAt = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          // Each row gets its own DocumentType object, so the list never shares an instance
          // between rows.
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing here releases the statement even when a column lookup or a read throws part way
        // through.
        _stmt.close();
      }
    });
  }

  @Override
  public List<DocumentType> getAllList() {
    return DBUtil.performBlocking(this.__db, true, false, (_connection) -> {
      // No WHERE clause: inactive rows are included too, unlike getAll. Row order is whatever
      // SQLite returns, because no ORDER BY is given.
      final String _sql = "SELECT * FROM document_types";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "code");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfIsRetailInvoice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_retail_invoice");
        final int _columnIndexOfIsAlsoDeliveryNote = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_also_delivery_note");
        final int _columnIndexOfDefaultSeries = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "defaultSeries");
        final int _columnIndexOfNextNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "nextNumber");
        final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_active");
        final int _columnIndexOfVatExemptionReason = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vatExemptionReason");
        final int _columnIndexOfIncomeCharacterization = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "incomeCharacterization");
        final int _columnIndexOfRemoteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "remoteId");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        // Row mapping below is the same as in getAll; a change to the DocumentType columns has to
        // be made in both places.
        final List<DocumentType> _result = new ArrayList<DocumentType>();
        while (_stmt.step()) {
          final DocumentType _item = new DocumentType();
          _item.id = (int) (_stmt.getLong(_columnIndexOfId));
          if (_stmt.isNull(_columnIndexOfCode)) {
            _item.code = null;
          } else {
            _item.code = _stmt.getText(_columnIndexOfCode);
          }
          if (_stmt.isNull(_columnIndexOfName)) {
            _item.name = null;
          } else {
            _item.name = _stmt.getText(_columnIndexOfName);
          }
          final int _tmp = (int) (_stmt.getLong(_columnIndexOfIsRetailInvoice));
          _item.isRetailInvoice = _tmp != 0;
          final int _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsAlsoDeliveryNote));
          _item.isAlsoDeliveryNote = _tmp_1 != 0;
          if (_stmt.isNull(_columnIndexOfDefaultSeries)) {
            _item.defaultSeries = null;
          } else {
            _item.defaultSeries = _stmt.getText(_columnIndexOfDefaultSeries);
          }
          _item.nextNumber = (int) (_stmt.getLong(_columnIndexOfNextNumber));
          final int _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsActive));
          _item.isActive = _tmp_2 != 0;
          if (_stmt.isNull(_columnIndexOfVatExemptionReason)) {
            _item.vatExemptionReason = null;
          } else {
            _item.vatExemptionReason = _stmt.getText(_columnIndexOfVatExemptionReason);
          }
          if (_stmt.isNull(_columnIndexOfIncomeCharacterization)) {
            _item.incomeCharacterization = null;
          } else {
            _item.incomeCharacterization = _stmt.getText(_columnIndexOfIncomeCharacterization);
          }
          if (_stmt.isNull(_columnIndexOfRemoteId)) {
            _item.remoteId = null;
          } else {
            _item.remoteId = _stmt.getText(_columnIndexOfRemoteId);
          }
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _item.updatedAt = null;
          } else {
            _item.updatedAt = _stmt.getText(_columnIndexOfUpdatedAt);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public DocumentType getById(final int id) {
    return DBUtil.performBlocking(this.__db, true, false, (_connection) -> {
      // Matches on the numeric id; only the first row stepped is mapped, and any further rows are
      // never read.
      final String _sql = "SELECT * FROM document_types WHERE id = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The int id is bound at position 1, the only placeholder in the query.
        _stmt.bindLong(_argIndex, id);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "code");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfIsRetailInvoice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_retail_invoice");
        final int _columnIndexOfIsAlsoDeliveryNote = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_also_delivery_note");
        final int _columnIndexOfDefaultSeries = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "defaultSeries");
        final int _columnIndexOfNextNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "nextNumber");
        final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_active");
        final int _columnIndexOfVatExemptionReason = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vatExemptionReason");
        final int _columnIndexOfIncomeCharacterization = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "incomeCharacterization");
        final int _columnIndexOfRemoteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "remoteId");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final DocumentType _result;
        // Steps only once: a match fills a new DocumentType, and an empty result falls through to
        // null.
        if (_stmt.step()) {
          _result = new DocumentType();
          _result.id = (int) (_stmt.getLong(_columnIndexOfId));
          if (_stmt.isNull(_columnIndexOfCode)) {
            _result.code = null;
          } else {
            _result.code = _stmt.getText(_columnIndexOfCode);
          }
          if (_stmt.isNull(_columnIndexOfName)) {
            _result.name = null;
          } else {
            _result.name = _stmt.getText(_columnIndexOfName);
          }
          final int _tmp = (int) (_stmt.getLong(_columnIndexOfIsRetailInvoice));
          _result.isRetailInvoice = _tmp != 0;
          final int _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsAlsoDeliveryNote));
          _result.isAlsoDeliveryNote = _tmp_1 != 0;
          if (_stmt.isNull(_columnIndexOfDefaultSeries)) {
            _result.defaultSeries = null;
          } else {
            _result.defaultSeries = _stmt.getText(_columnIndexOfDefaultSeries);
          }
          _result.nextNumber = (int) (_stmt.getLong(_columnIndexOfNextNumber));
          final int _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsActive));
          _result.isActive = _tmp_2 != 0;
          if (_stmt.isNull(_columnIndexOfVatExemptionReason)) {
            _result.vatExemptionReason = null;
          } else {
            _result.vatExemptionReason = _stmt.getText(_columnIndexOfVatExemptionReason);
          }
          if (_stmt.isNull(_columnIndexOfIncomeCharacterization)) {
            _result.incomeCharacterization = null;
          } else {
            _result.incomeCharacterization = _stmt.getText(_columnIndexOfIncomeCharacterization);
          }
          if (_stmt.isNull(_columnIndexOfRemoteId)) {
            _result.remoteId = null;
          } else {
            _result.remoteId = _stmt.getText(_columnIndexOfRemoteId);
          }
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _result.updatedAt = null;
          } else {
            _result.updatedAt = _stmt.getText(_columnIndexOfUpdatedAt);
          }
        } else {
          // Callers get null, not an exception, when no row has this id, so they must check the
          // result.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public DocumentType getByCode(final String typeCode) {
    return DBUtil.performBlocking(this.__db, true, false, (_connection) -> {
      // LIMIT 1 returns a single row even if several share the code. With no ORDER BY, which of
      // those rows comes back is not fixed.
      final String _sql = "SELECT * FROM document_types WHERE code = ? LIMIT 1";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null typeCode is bound as NULL, but code = NULL is never true in SQL, so a null
        // argument always yields null, even for rows whose code is NULL.
        if (typeCode == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, typeCode);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "code");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfIsRetailInvoice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_retail_invoice");
        final int _columnIndexOfIsAlsoDeliveryNote = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_also_delivery_note");
        final int _columnIndexOfDefaultSeries = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "defaultSeries");
        final int _columnIndexOfNextNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "nextNumber");
        final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_active");
        final int _columnIndexOfVatExemptionReason = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vatExemptionReason");
        final int _columnIndexOfIncomeCharacterization = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "incomeCharacterization");
        final int _columnIndexOfRemoteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "remoteId");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final DocumentType _result;
        // Same single-step mapping as getById; a code that matches nothing gives null.
        if (_stmt.step()) {
          _result = new DocumentType();
          _result.id = (int) (_stmt.getLong(_columnIndexOfId));
          if (_stmt.isNull(_columnIndexOfCode)) {
            _result.code = null;
          } else {
            _result.code = _stmt.getText(_columnIndexOfCode);
          }
          if (_stmt.isNull(_columnIndexOfName)) {
            _result.name = null;
          } else {
            _result.name = _stmt.getText(_columnIndexOfName);
          }
          final int _tmp = (int) (_stmt.getLong(_columnIndexOfIsRetailInvoice));
          _result.isRetailInvoice = _tmp != 0;
          final int _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsAlsoDeliveryNote));
          _result.isAlsoDeliveryNote = _tmp_1 != 0;
          if (_stmt.isNull(_columnIndexOfDefaultSeries)) {
            _result.defaultSeries = null;
          } else {
            _result.defaultSeries = _stmt.getText(_columnIndexOfDefaultSeries);
          }
          _result.nextNumber = (int) (_stmt.getLong(_columnIndexOfNextNumber));
          final int _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsActive));
          _result.isActive = _tmp_2 != 0;
          if (_stmt.isNull(_columnIndexOfVatExemptionReason)) {
            _result.vatExemptionReason = null;
          } else {
            _result.vatExemptionReason = _stmt.getText(_columnIndexOfVatExemptionReason);
          }
          if (_stmt.isNull(_columnIndexOfIncomeCharacterization)) {
            _result.incomeCharacterization = null;
          } else {
            _result.incomeCharacterization = _stmt.getText(_columnIndexOfIncomeCharacterization);
          }
          if (_stmt.isNull(_columnIndexOfRemoteId)) {
            _result.remoteId = null;
          } else {
            _result.remoteId = _stmt.getText(_columnIndexOfRemoteId);
          }
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _result.updatedAt = null;
          } else {
            _result.updatedAt = _stmt.getText(_columnIndexOfUpdatedAt);
          }
        } else {
          // Absent codes give null instead of throwing, the same contract as getById.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public DocumentType getByRemoteId(final String remoteId) {
    return DBUtil.performBlocking(this.__db, true, false, (_connection) -> {
      // Looks up by remoteId with LIMIT 1 and no ORDER BY, so duplicates resolve to whichever row
      // SQLite yields first.
      final String _sql = "SELECT * FROM document_types WHERE remoteId = ? LIMIT 1";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null remoteId binds NULL and therefore matches nothing, so rows never given a remoteId
        // cannot be found through this method.
        if (remoteId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, remoteId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "code");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfIsRetailInvoice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_retail_invoice");
        final int _columnIndexOfIsAlsoDeliveryNote = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_also_delivery_note");
        final int _columnIndexOfDefaultSeries = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "defaultSeries");
        final int _columnIndexOfNextNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "nextNumber");
        final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_active");
        final int _columnIndexOfVatExemptionReason = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vatExemptionReason");
        final int _columnIndexOfIncomeCharacterization = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "incomeCharacterization");
        final int _columnIndexOfRemoteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "remoteId");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final DocumentType _result;
        // Mapping is the same as the other single-row reads; no match returns null.
        if (_stmt.step()) {
          _result = new DocumentType();
          _result.id = (int) (_stmt.getLong(_columnIndexOfId));
          if (_stmt.isNull(_columnIndexOfCode)) {
            _result.code = null;
          } else {
            _result.code = _stmt.getText(_columnIndexOfCode);
          }
          if (_stmt.isNull(_columnIndexOfName)) {
            _result.name = null;
          } else {
            _result.name = _stmt.getText(_columnIndexOfName);
          }
          final int _tmp = (int) (_stmt.getLong(_columnIndexOfIsRetailInvoice));
          _result.isRetailInvoice = _tmp != 0;
          final int _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsAlsoDeliveryNote));
          _result.isAlsoDeliveryNote = _tmp_1 != 0;
          if (_stmt.isNull(_columnIndexOfDefaultSeries)) {
            _result.defaultSeries = null;
          } else {
            _result.defaultSeries = _stmt.getText(_columnIndexOfDefaultSeries);
          }
          _result.nextNumber = (int) (_stmt.getLong(_columnIndexOfNextNumber));
          final int _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsActive));
          _result.isActive = _tmp_2 != 0;
          if (_stmt.isNull(_columnIndexOfVatExemptionReason)) {
            _result.vatExemptionReason = null;
          } else {
            _result.vatExemptionReason = _stmt.getText(_columnIndexOfVatExemptionReason);
          }
          if (_stmt.isNull(_columnIndexOfIncomeCharacterization)) {
            _result.incomeCharacterization = null;
          } else {
            _result.incomeCharacterization = _stmt.getText(_columnIndexOfIncomeCharacterization);
          }
          if (_stmt.isNull(_columnIndexOfRemoteId)) {
            _result.remoteId = null;
          } else {
            _result.remoteId = _stmt.getText(_columnIndexOfRemoteId);
          }
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _result.updatedAt = null;
          } else {
            _result.updatedAt = _stmt.getText(_columnIndexOfUpdatedAt);
          }
        } else {
          // Null here means no row carries that remoteId.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void incrementNextNumber(final int id) {
    DBUtil.performBlocking(this.__db, false, true, (_connection) -> {
      // The addition happens inside SQLite in one statement, within the transaction the flags
      // request, so the counter is not read into Java and written back. For example, a stored 41
      // becomes 42. An unknown id changes nothing and raises no error.
      final String _sql = "UPDATE document_types SET nextNumber = nextNumber + 1 WHERE id = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        // step runs the UPDATE once. DocumentType objects already read keep their old nextNumber
        // until they are read again.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteById(final int id) {
    DBUtil.performBlocking(this.__db, false, true, (_connection) -> {
      // Removes the row with this id; if none matches, the call still completes without error.
      final String _sql = "DELETE FROM document_types WHERE id = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteByCode(final String typeCode) {
    DBUtil.performBlocking(this.__db, false, true, (_connection) -> {
      // Unlike getByCode, which returns one row, this deletes every row whose code matches.
      final String _sql = "DELETE FROM document_types WHERE code = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null typeCode binds NULL, and code = NULL matches no row, so nothing is deleted.
        if (typeCode == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, typeCode);
        }
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
