-- The master database (<storage root>/Data.hb) as the app reads and writes it. Migrations runs the
-- files of this folder in number order; the number is the schema version. This first file is
-- numbered 36 because MySQLiteHelperMaster still carries the one-time clean-ups of versions <= 30
-- and <= 35, which a database made here must not run again when it is upgraded.
-- Versioned records are keyed by (id, version); a key replaces its row on conflict, as in the
-- tiles databases, so the plain INSERTs of the writers (paths, path points, downloads, shop) upsert.

CREATE TABLE points (id INTEGER, version INTEGER, changeset_id INTEGER, owner_id INTEGER, name TEXT,
    description TEXT, late6 INTEGER, lone6 INTEGER, eleme2 INTEGER, deleted INTEGER DEFAULT 0,
    dirty INTEGER DEFAULT 0, PRIMARY KEY (id, version) ON CONFLICT REPLACE);

CREATE TABLE relations (id INTEGER, version INTEGER, changeset_id INTEGER, owner_id INTEGER,
    deleted INTEGER DEFAULT 0, dirty INTEGER DEFAULT 0, PRIMARY KEY (id, version) ON CONFLICT REPLACE);

CREATE TABLE relation_members (relation_id INTEGER, relation_version INTEGER, sequence_id INTEGER,
    node_id INTEGER, changeset_id INTEGER, member_role TEXT, member_type TEXT, deleted INTEGER DEFAULT 0,
    PRIMARY KEY (relation_id, relation_version, sequence_id) ON CONFLICT REPLACE);

CREATE TABLE tracks (id INTEGER, version INTEGER, changeset_id INTEGER, owner_id INTEGER, name TEXT,
    description TEXT, swlate6 INTEGER, swlone6 INTEGER, nelate6 INTEGER, nelone6 INTEGER,
    deleted INTEGER DEFAULT 0, dirty INTEGER DEFAULT 0, PRIMARY KEY (id, version) ON CONFLICT REPLACE);

CREATE TABLE paths (id INTEGER, version INTEGER, changeset_id INTEGER, owner_id INTEGER,
    deleted INTEGER DEFAULT 0, dirty INTEGER DEFAULT 0, PRIMARY KEY (id, version) ON CONFLICT REPLACE);

CREATE TABLE paths_map (track_id INTEGER, track_version INTEGER, path_id INTEGER, path_version INTEGER,
    dirty INTEGER DEFAULT 0, PRIMARY KEY (track_id, track_version, path_id, path_version) ON CONFLICT REPLACE);

CREATE TABLE path_points (id INTEGER, version INTEGER, late6 INTEGER, lone6 INTEGER, eleme2 INTEGER,
    mainlinemileagee5 INTEGER, zlfo INTEGER, PRIMARY KEY (id, version) ON CONFLICT REPLACE);

CREATE TABLE path_points_map (path_id INTEGER, path_version INTEGER, sequence_id INTEGER, pp_id INTEGER,
    pp_version INTEGER, PRIMARY KEY (path_id, path_version, sequence_id) ON CONFLICT REPLACE);

CREATE TABLE tags (target_id INTEGER, target_version INTEGER, changeset_id INTEGER, k TEXT, v TEXT,
    deleted INTEGER DEFAULT 0, PRIMARY KEY (target_id, target_version, k, v) ON CONFLICT REPLACE);

CREATE TABLE resources (id INTEGER, version INTEGER, changeset_id INTEGER, owner_id INTEGER,
    deleted INTEGER DEFAULT 0, mime TEXT, width_px INTEGER, height_px INTEGER, sizebytes INTEGER,
    data BLOB, preview BLOB, dirty INTEGER DEFAULT 0, data_version INTEGER,
    PRIMARY KEY (id, version) ON CONFLICT REPLACE);

CREATE TABLE resource_map (target_id INTEGER, target_version INTEGER, resource_id INTEGER,
    resource_version INTEGER, dirty INTEGER DEFAULT 0,
    PRIMARY KEY (target_id, target_version, resource_id, resource_version) ON CONFLICT REPLACE);

CREATE TABLE selectors (id INTEGER, version INTEGER, changeset_id INTEGER, shortname TEXT, longname TEXT,
    deleted INTEGER DEFAULT 0, dirty INTEGER DEFAULT 0, PRIMARY KEY (id, version) ON CONFLICT REPLACE);

CREATE TABLE selector_map (target_id INTEGER, target_version INTEGER, selector_id INTEGER,
    PRIMARY KEY (target_id, target_version, selector_id) ON CONFLICT REPLACE);

CREATE TABLE users (id INTEGER, version INTEGER, changeset_id INTEGER, privilege_map TEXT,
    displayname TEXT, gender TEXT, badges TEXT, reputation INTEGER, deleted INTEGER DEFAULT 0,
    dirty INTEGER DEFAULT 0, PRIMARY KEY (id, version) ON CONFLICT REPLACE);

CREATE TABLE votes (user_id INTEGER, target_id INTEGER, target_version INTEGER, vote_type INTEGER,
    changeset_id INTEGER, target_user_id INTEGER, value INTEGER, tm INTEGER, dirty INTEGER DEFAULT 0,
    PRIMARY KEY (user_id, target_id, target_version, vote_type) ON CONFLICT REPLACE);

CREATE TABLE changesets (id INTEGER PRIMARY KEY ON CONFLICT REPLACE, user_id INTEGER, createtime INTEGER,
    closetime INTEGER, committime INTEGER, minlate6 INTEGER, maxlate6 INTEGER, minlone6 INTEGER,
    maxlone6 INTEGER, numchanges INTEGER);

-- a user's location histories; the rows with target_id are the histories' sync trackers
CREATE TABLE histories (id INTEGER, version INTEGER, user_id INTEGER, user_version INTEGER,
    target_id INTEGER, target_version INTEGER, deleted INTEGER DEFAULT 0,
    PRIMARY KEY (id, version) ON CONFLICT REPLACE);

CREATE TABLE crumbs (id INTEGER, version INTEGER, changeset_id INTEGER, owner_id INTEGER, late6 INTEGER,
    lone6 INTEGER, eleme2 INTEGER, mainlinemileagee5 INTEGER, tm INTEGER, speed REAL, bearing REAL,
    accuracym REAL, satellites INTEGER, provider TEXT, zlfo INTEGER, deleted INTEGER DEFAULT 0,
    dirty INTEGER DEFAULT 0, PRIMARY KEY (id, version) ON CONFLICT REPLACE);

CREATE TABLE crumbs_map (history_id INTEGER, history_version INTEGER, sequence_id INTEGER,
    crumb_id INTEGER, crumb_version INTEGER,
    PRIMARY KEY (history_id, history_version, sequence_id) ON CONFLICT REPLACE);

CREATE TABLE mileages (target_id INTEGER, target_version INTEGER, selector_id INTEGER, walk_hash INTEGER,
    track_id INTEGER, changeset_id INTEGER, isextratrack INTEGER, mileagee5 INTEGER,
    milesfromtraile5 INTEGER, bearingfromtraile6 INTEGER, elevme2attrail INTEGER,
    elevgainme2attrail INTEGER, elevlossme2attrail INTEGER,
    PRIMARY KEY (target_id, target_version, selector_id, walk_hash, track_id) ON CONFLICT REPLACE);

CREATE TABLE sync (id INTEGER, version INTEGER, changeset_id INTEGER, selector_id INTEGER,
    datatype INTEGER, filename TEXT, shortname TEXT, longname TEXT, recordsavailable INTEGER,
    bytesavailable INTEGER, max_changeset_id INTEGER DEFAULT 0, lastsync_changeset_id INTEGER DEFAULT 0,
    deleted INTEGER DEFAULT 0, PRIMARY KEY (id, version) ON CONFLICT REPLACE);

CREATE TABLE downloads (selector_id INTEGER, map_id INTEGER, sku TEXT, downloadordelete INTEGER,
    is_purchased INTEGER DEFAULT 0, post TEXT, status INTEGER, speed REAL, downloadedcount INTEGER,
    totalcount INTEGER, percent REAL, PRIMARY KEY (selector_id, map_id, sku) ON CONFLICT REPLACE);

CREATE TABLE analytics_submit (user_id INTEGER, target_id INTEGER, target_version INTEGER,
    event_type INTEGER, value INTEGER, tm INTEGER);

CREATE TABLE analytics_aggregate (changeset_id INTEGER, target_id INTEGER, event_type INTEGER,
    value INTEGER, tm INTEGER, PRIMARY KEY (target_id, event_type, changeset_id) ON CONFLICT REPLACE);

CREATE TABLE recent_searches (query TEXT, search_fragment INTEGER, tm INTEGER);

CREATE TABLE contests (id INTEGER, version INTEGER, changeset_id INTEGER, title TEXT, description TEXT,
    deleted INTEGER DEFAULT 0, PRIMARY KEY (id, version) ON CONFLICT REPLACE);

-- signal strength log
CREATE TABLE ss (late6 INTEGER, lone6 INTEGER, tm INTEGER, accuracym INTEGER, isGsm INTEGER, lvl INTEGER,
    mccmnc INTEGER, country TEXT, secsthisstate INTEGER);

-- resupply shop: the downloaded inventory and the orders being put together
CREATE TABLE products (productId INTEGER PRIMARY KEY ON CONFLICT REPLACE, title TEXT, handle TEXT,
    bodyHtml TEXT, createdAtDate INTEGER, updatedAtDate INTEGER, publishedAtDate INTEGER, vendor TEXT,
    productType TEXT, available INTEGER, published INTEGER, tags TEXT, minimumPrice TEXT, images TEXT);

CREATE TABLE productVariants (variantId INTEGER PRIMARY KEY ON CONFLICT REPLACE, productId INTEGER,
    title TEXT, price TEXT, optionValues TEXT, grams INTEGER, compareAtPrice TEXT, sku TEXT,
    requiresShipping INTEGER, taxable INTEGER, position INTEGER, createdAtDate INTEGER,
    updatedAtDate INTEGER, available INTEGER, productTitle TEXT, imageUrl TEXT);

CREATE TABLE collections (collectionId INTEGER PRIMARY KEY ON CONFLICT REPLACE, title TEXT,
    collectionImageUrl TEXT);

CREATE TABLE collections_map (collectionId INTEGER, productId INTEGER,
    PRIMARY KEY (collectionId, productId) ON CONFLICT REPLACE);

CREATE TABLE cartLineItems (orderId INTEGER, productId INTEGER, variantId INTEGER, quantity INTEGER,
    PRIMARY KEY (orderId, productId, variantId) ON CONFLICT REPLACE);

CREATE TABLE unsubmittedOrders (orderId INTEGER PRIMARY KEY ON CONFLICT REPLACE, eta INTEGER,
    shippingId INTEGER, shippingAddress1 TEXT, shippingAddress2 TEXT, shippingCity TEXT,
    shippingState TEXT, shippingZip TEXT);

-- The points of each town (a relation tagged type=town) that stand, at their newest version.
CREATE VIEW town_contents AS
SELECT rm.relation_id relation_id, rm.relation_version relation_version, p.id point_id, p.version point_version
FROM relation_members rm
JOIN (SELECT id, MAX(version) version FROM points GROUP BY id HAVING deleted=0) p ON (p.id=rm.node_id)
WHERE rm.deleted IS NULL OR rm.deleted=0;

-- The newest version of each town standing, once for each trail (selector) it is on, with what its
-- tags say (name, description ('' if none), position, size in miles, which also ranks it on the map), its main
-- mileage on that trail, and its points: their ids and their tags as k=v, each list \u001f-separated.
CREATE VIEW towns_and_children AS
SELECT r.id id, r.version version, sm.selector_id selector_id,
    (SELECT v FROM tags WHERE target_id=r.id AND target_version=r.version AND k='name') name,
    IFNULL((SELECT v FROM tags WHERE target_id=r.id AND target_version=r.version AND k='description'), '') description,
    CAST((SELECT v FROM tags WHERE target_id=r.id AND target_version=r.version AND k='late6') AS INTEGER) late6,
    CAST((SELECT v FROM tags WHERE target_id=r.id AND target_version=r.version AND k='lone6') AS INTEGER) lone6,
    CAST((SELECT v FROM tags WHERE target_id=r.id AND target_version=r.version AND k='eleme2') AS INTEGER) eleme2,
    (SELECT v FROM tags WHERE target_id=r.id AND target_version=r.version AND k='sizeMi') tsize,
    CAST(IFNULL((SELECT v FROM tags WHERE target_id=r.id AND target_version=r.version AND k='sizeMi'), 0) AS REAL) mappriority,
    (SELECT mileagee5 FROM mileages WHERE target_id=r.id AND target_version=r.version
        AND selector_id=sm.selector_id AND isextratrack=0) mainmileagee5,
    (SELECT group_concat(point_id, char(31)) FROM town_contents
        WHERE relation_id=r.id AND relation_version=r.version) children,
    (SELECT group_concat(t.k || '=' || t.v, char(31)) FROM town_contents tc
        JOIN tags t ON (t.target_id=tc.point_id AND t.target_version=tc.point_version)
        WHERE tc.relation_id=r.id AND tc.relation_version=r.version) child_ksvs
FROM (SELECT id, MAX(version) version FROM relations GROUP BY id HAVING deleted=0) r
LEFT JOIN selector_map sm ON (sm.target_id=r.id AND sm.target_version=r.version)
WHERE EXISTS (SELECT * FROM tags WHERE target_id=r.id AND target_version=r.version AND k='type' AND v='town');

-- The feed's events, one row each: who did what to which record (point_id: the point, town, track,
-- or for the user events the user), in which changeset. eventtype and attributename take the values
-- of util.Enums.EventType and AttributeName; an update gives one row for each attribute changed
-- from the version before (oldvalue -> newvalue). rowid numbers the rows, for the readers that
-- group by it. eventtype is cast so that it compares as a number with the readers' quoted lists.
CREATE VIEW feed_tbl AS
SELECT point_id, resource_id, crumb_id, oldvalue, newvalue, attributename,
    CAST(eventtype AS INTEGER) eventtype, changeset_id, tm, (src * 32 + eventtype) * 32 + IFNULL(attributename, 0) rowid
FROM (
    -- a user joined (1)
    SELECT u.id point_id, NULL resource_id, NULL crumb_id, NULL oldvalue, NULL newvalue,
        NULL attributename, 1 eventtype, u.changeset_id changeset_id, NULL tm, u.rowid src
    FROM users u WHERE u.version=1
    UNION ALL
    -- a user changed the name (2)
    SELECT u.id, NULL, NULL, p.displayname, u.displayname, 1, 2, u.changeset_id, NULL, u.rowid
    FROM users u JOIN users p ON (p.id=u.id AND p.version=u.version-1)
    WHERE u.displayname IS NOT p.displayname
    UNION ALL
    -- a user put up a new profile photo (2)
    SELECT m.target_id, r.id, NULL, NULL, NULL, 2, 2, r.changeset_id, NULL, MIN(m.rowid)
    FROM resource_map m JOIN resources r ON (r.id=m.resource_id AND r.version=m.resource_version)
    WHERE r.version=1 AND r.mime IN ('image/jpeg', 'image/png', 'image/gif')
        AND EXISTS (SELECT * FROM users WHERE id=m.target_id)
    GROUP BY m.target_id, r.id
    UNION ALL
    -- a user was somewhere (3): newvalue is the time of the crumb
    SELECT h.user_id, NULL, c.id, NULL, c.tm, NULL, 3, c.changeset_id, c.tm, MIN(c.rowid)
    FROM crumbs c JOIN crumbs_map cm ON (cm.crumb_id=c.id AND cm.crumb_version=c.version)
    JOIN histories h ON (h.id=cm.history_id AND h.version=cm.history_version)
    WHERE c.deleted=0 GROUP BY c.id, c.version
    UNION ALL
    -- a user confirmed a report on a point, town or track (4, 5, 6)
    SELECT m.target_id, v.target_id, NULL, NULL, NULL, NULL,
        CASE WHEN EXISTS (SELECT * FROM points WHERE id=m.target_id) THEN 4
            WHEN EXISTS (SELECT * FROM relations WHERE id=m.target_id) THEN 5 ELSE 6 END,
        v.changeset_id, v.tm, v.rowid
    FROM votes v JOIN resource_map m ON (m.resource_id=v.target_id AND m.resource_version=v.target_version)
    JOIN resources r ON (r.id=m.resource_id AND r.version=m.resource_version AND r.mime='taldatra/comment')
    WHERE v.vote_type=1 AND v.value>0 GROUP BY v.rowid
    UNION ALL
    -- a new point (10), town (14) or track (18)
    SELECT id, NULL, NULL, NULL, NULL, NULL, 10, changeset_id, NULL, rowid FROM points WHERE version=1
    UNION ALL
    SELECT id, NULL, NULL, NULL, NULL, NULL, 14, changeset_id, NULL, rowid FROM relations r
    WHERE version=1 AND EXISTS (SELECT * FROM tags WHERE target_id=r.id AND k='type' AND v='town')
    UNION ALL
    SELECT id, NULL, NULL, NULL, NULL, NULL, 18, changeset_id, NULL, rowid FROM tracks WHERE version=1
    UNION ALL
    -- a point's or track's name, description or position changed (11, 19)
    SELECT a.id, NULL, NULL, b.name, a.name, 10, 11, a.changeset_id, NULL, a.rowid
    FROM points a JOIN points b ON (b.id=a.id AND b.version=a.version-1) WHERE a.name IS NOT b.name
    UNION ALL
    SELECT a.id, NULL, NULL, b.description, a.description, 11, 11, a.changeset_id, NULL, a.rowid
    FROM points a JOIN points b ON (b.id=a.id AND b.version=a.version-1) WHERE a.description IS NOT b.description
    UNION ALL
    SELECT a.id, NULL, NULL, b.late6 || ',' || b.lone6, a.late6 || ',' || a.lone6, 12, 11, a.changeset_id, NULL, a.rowid
    FROM points a JOIN points b ON (b.id=a.id AND b.version=a.version-1)
    WHERE a.late6 IS NOT b.late6 OR a.lone6 IS NOT b.lone6
    UNION ALL
    SELECT a.id, NULL, NULL, b.name, a.name, 10, 19, a.changeset_id, NULL, a.rowid
    FROM tracks a JOIN tracks b ON (b.id=a.id AND b.version=a.version-1) WHERE a.name IS NOT b.name
    UNION ALL
    SELECT a.id, NULL, NULL, b.description, a.description, 11, 19, a.changeset_id, NULL, a.rowid
    FROM tracks a JOIN tracks b ON (b.id=a.id AND b.version=a.version-1) WHERE a.description IS NOT b.description
    UNION ALL
    -- a tag of a point (11), town (15) or track (19) was added or changed
    SELECT target_id, NULL, NULL, oldvalue, v, attributename, eventtype, changeset_id, NULL, src FROM (
        SELECT t.target_id, t.v, t.changeset_id, t.rowid src,
            (SELECT p.v FROM tags p WHERE p.target_id=t.target_id AND p.target_version=t.target_version-1
                AND p.k=t.k) oldvalue,
            CASE WHEN EXISTS (SELECT * FROM points WHERE id=t.target_id AND version=t.target_version-1) THEN 11
                WHEN EXISTS (SELECT * FROM relations WHERE id=t.target_id AND version=t.target_version-1)
                    AND EXISTS (SELECT * FROM tags WHERE target_id=t.target_id AND k='type' AND v='town') THEN 15
                WHEN EXISTS (SELECT * FROM tracks WHERE id=t.target_id AND version=t.target_version-1) THEN 19
            END eventtype,
            CASE t.k WHEN 'name' THEN 10 WHEN 'description' THEN 11 WHEN 'late6' THEN 12 WHEN 'lone6' THEN 12
                WHEN 'contact:phone' THEN 14 WHEN 'contact:website' THEN 15 WHEN 'contact:email' THEN 16
                WHEN 'contact:facebook' THEN 17 WHEN 'addr:full' THEN 18 WHEN 'opening_hours' THEN 19
                ELSE 13 END attributename
        FROM tags t
        WHERE t.target_version>1 AND NOT EXISTS (SELECT * FROM tags p WHERE p.target_id=t.target_id
            AND p.target_version=t.target_version-1 AND p.k=t.k AND p.v=t.v))
    WHERE eventtype IS NOT NULL
    UNION ALL
    -- a photo (12, 16, 20) or a report (13, 17, 21) was added to a point, town or track
    SELECT m.target_id, r.id, NULL, NULL, NULL, NULL,
        CASE WHEN EXISTS (SELECT * FROM points WHERE id=m.target_id) THEN 12
            WHEN EXISTS (SELECT * FROM relations WHERE id=m.target_id) THEN 16 ELSE 20 END
            + (CASE WHEN r.mime='taldatra/comment' THEN 1 ELSE 0 END),
        r.changeset_id, NULL, MIN(m.rowid)
    FROM resource_map m JOIN resources r ON (r.id=m.resource_id AND r.version=m.resource_version)
    WHERE r.version=1 AND r.mime IN ('image/jpeg', 'image/png', 'image/gif', 'application/pdf', 'taldatra/comment')
        AND (EXISTS (SELECT * FROM points WHERE id=m.target_id) OR EXISTS (SELECT * FROM relations WHERE id=m.target_id)
            OR EXISTS (SELECT * FROM tracks WHERE id=m.target_id))
    GROUP BY m.target_id, r.id
);

-- The feed's events with who made them and the name of the record they are about.
CREATE VIEW feed_tbl_view AS
SELECT f.point_id point_id, f.resource_id resource_id, f.crumb_id crumb_id, f.oldvalue oldvalue,
    f.newvalue newvalue, f.attributename attributename, f.eventtype eventtype, f.changeset_id changeset_id,
    f.tm tm, c.user_id user_id, c.committime committime, u.displayname displayname, u.gender gender,
    COALESCE((SELECT name FROM points WHERE id=f.point_id ORDER BY version DESC LIMIT 1),
        (SELECT v FROM tags WHERE target_id=f.point_id AND k='name' AND f.eventtype BETWEEN 14 AND 17
            ORDER BY target_version DESC LIMIT 1),
        (SELECT name FROM tracks WHERE id=f.point_id ORDER BY version DESC LIMIT 1)) recordname
FROM feed_tbl f
LEFT JOIN changesets c ON (c.id=f.changeset_id)
LEFT JOIN users u ON (u.id=c.user_id AND u.version=(SELECT MAX(version) FROM users WHERE id=c.user_id));
