-- Schema of bam1.0, database version 328.
-- DatabaseHelper.executeScript runs one statement per ";" at a line end; comment lines start with "--".

CREATE TABLE App (
    app_id INTEGER PRIMARY KEY AUTOINCREMENT,
    app_name TEXT,
    package_name TEXT,
    version_name TEXT,
    version_code INTEGER,
    app_type INTEGER,
    risk_level INTEGER DEFAULT 0,
    risk_ignore INTEGER DEFAULT 0,
    install_time INTEGER,
    upgrade_time INTEGER,
    remove_time INTEGER,
    is_launchable INTEGER DEFAULT 0,
    is_initial_scan INTEGER,
    permission TEXT,
    app_description TEXT,
    updatetime INTEGER);

CREATE TABLE sys_event (
    event_id INTEGER PRIMARY KEY,
    event_type TEXT NOT NULL UNIQUE);

CREATE TABLE sys_parameter (
    key TEXT NOT NULL,
    value_in_text TEXT,
    value_in_int INTEGER,
    type TEXT NOT NULL,
    PRIMARY KEY (key, type));

CREATE TABLE cell_info (
    cell_info_id INTEGER PRIMARY KEY AUTOINCREMENT,
    cell_id INTEGER,
    lac INTEGER);

CREATE TABLE wifi_ssid (
    ssid_id INTEGER PRIMARY KEY AUTOINCREMENT,
    ssid TEXT,
    bssid TEXT,
    capabilities TEXT,
    signal_strength INTEGER,
    frequency INTEGER);

CREATE TABLE DCEvent2 (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    time INTEGER,
    event_id INTEGER,
    location_id INTEGER,
    cell_info_id INTEGER,
    wifi_ssid_id INTEGER,
    app_at_top_id INTEGER,
    battery_level INTEGER,
    charge_status INTEGER,
    battery_voltage TEXT,
    battery_temperature TEXT,
    wifi_avail_ssid TEXT,
    wifi_state INTEGER,
    trafficstatsmobile_rx INTEGER,
    trafficstatsmobile_tx INTEGER,
    trafficstatsall_rx INTEGER,
    trafficstatsall_tx INTEGER,
    network_type TEXT,
    signal_strength INTEGER,
    roaming INTEGER,
    gps INTEGER,
    bluetooth INTEGER);

CREATE TABLE staticdata (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    timestamp INTEGER,
    deviceExternalId TEXT,
    dialingNumber TEXT,
    deviceImsi TEXT,
    deviceImei TEXT,
    deviceMake TEXT,
    deviceModel TEXT,
    deviceBuild TEXT,
    wifiMacAddress TEXT,
    screenWidth TEXT,
    screenHeight TEXT,
    cdmaSid TEXT,
    cdmaNid TEXT,
    osVersion TEXT,
    simMcc TEXT,
    simMnc TEXT,
    simCarrier TEXT,
    locale TEXT,
    timeZoneOffset INTEGER,
    clientVersion TEXT,
    androidId TEXT);

CREATE TABLE usage_logs (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    log_time INTEGER,
    activity_id INTEGER,
    action_id INTEGER,
    action_variable TEXT);

CREATE TABLE preference_store (
    category TEXT NOT NULL,
    key TEXT NOT NULL,
    value TEXT,
    update_time INTEGER,
    data_type TEXT,
    PRIMARY KEY (category, key));

CREATE TABLE activity_log (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    log_time INTEGER,
    category_id INTEGER,
    sub_category_id INTEGER,
    params TEXT);

CREATE TABLE alertLog (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    category_id INTEGER,
    category_name TEXT,
    sub_category_id INTEGER,
    sub_category_name TEXT,
    title TEXT,
    priority INTEGER,
    archive_flag INTEGER,
    log_time INTEGER,
    expire_time INTEGER,
    state TEXT,
    trigger_event TEXT,
    additional_column1 TEXT,
    additional_column2 TEXT,
    additional_column3 TEXT);

CREATE TABLE notification_display (
    content_skey TEXT PRIMARY KEY,
    has_displayed INTEGER);

CREATE TABLE remote_message (
    message_id INTEGER NOT NULL,
    key TEXT NOT NULL,
    value TEXT,
    data_type TEXT,
    update_time INTEGER,
    PRIMARY KEY (message_id, key));

CREATE TABLE app_group (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    group_id INTEGER,
    group_name TEXT,
    bg_uri TEXT,
    icon_uri TEXT,
    package_name TEXT,
    version INTEGER,
    update_time INTEGER);

CREATE TABLE recommend_app (
    package_name TEXT NOT NULL,
    group_name TEXT NOT NULL,
    state INTEGER,
    PRIMARY KEY (package_name, group_name));

CREATE TABLE recommend_app_info (
    group_name TEXT NOT NULL,
    package_name TEXT NOT NULL,
    app_name TEXT,
    app_icon_uri TEXT,
    update_time INTEGER,
    PRIMARY KEY (group_name, package_name));

CREATE TABLE avatar (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    package_name TEXT,
    avatar_type INTEGER,
    info TEXT,
    update_time INTEGER,
    create_time INTEGER);

CREATE TABLE avatar_notif_user_choice (
    package_name TEXT NOT NULL,
    avatar_type INTEGER NOT NULL,
    avatar_sub_type INTEGER NOT NULL,
    dont_show INTEGER,
    update_time INTEGER,
    PRIMARY KEY (package_name, avatar_type, avatar_sub_type));

CREATE TABLE community_info (
    community INTEGER,
    community_size INTEGER);

CREATE TABLE community_statistics_info (
    community INTEGER,
    statistics_type INTEGER,
    value REAL,
    distribution TEXT);

CREATE TABLE app_foreground_time (
    app_id INTEGER PRIMARY KEY,
    foreground_time INTEGER);

CREATE TABLE app_usage (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    log_time INTEGER,
    app_id INTEGER,
    usage_seconds INTEGER,
    launch_count INTEGER,
    location_id INTEGER,
    short_class_name TEXT,
    fore_wifi_data INTEGER,
    fore_mobile_data INTEGER);

CREATE TABLE event_data_usage (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    time INTEGER,
    event_id INTEGER,
    network_type INTEGER,
    app_id INTEGER,
    traffic_sent INTEGER,
    traffic_received INTEGER,
    total_traffic INTEGER);

CREATE TABLE event_battery_usage (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    time INTEGER,
    event_id INTEGER,
    app_id INTEGER);

CREATE TABLE event_app_power_info (
    _id INTEGER primary key autoincrement,
    time INTEGER,
    event_id INTEGER,
    uid INTEGER,
    app_id INTEGER,
    cpu_time INTEGER,
    cpu_fore_time INTEGER,
    wakelock_time INTEGER,
    tcp_send_bytes INTEGER,
    tcp_receive_bytes INTEGER,
    wifi_running_time INTEGER,
    wifi_scanning_time INTEGER,
    wifi_full_time INTEGER,
    gps_time INTEGER,
    total_time INTEGER,
    total_power INTEGER);

CREATE TABLE screen_power_usage (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    timestamp INTEGER,
    dark_level INTEGER,
    dim_level INTEGER,
    medium_level INTEGER,
    light_level INTEGER,
    bright_level INTEGER);

CREATE TABLE signal_power_usage (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    timestamp INTEGER,
    none_level INTEGER,
    poor_level INTEGER,
    moderate_level INTEGER,
    good_level INTEGER,
    great_level INTEGER,
    scan_level INTEGER);

CREATE TABLE power_optim_mode_action_details (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    mode_id INTEGER,
    location_id INTEGER,
    control_value INTEGER,
    updated_time INTEGER);

CREATE TABLE batteryIdleDrainInfo (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    start_time INTEGER,
    end_time INTEGER,
    start_drain_level INTEGER,
    drain_level INTEGER,
    drain_duration INTEGER,
    event_type TEXT);

CREATE TABLE timeBasedPatternData (
    day INTEGER NOT NULL,
    hour INTEGER NOT NULL,
    day_of_week INTEGER,
    charge_start_time INTEGER,
    charge_level_increase INTEGER,
    charge_duration INTEGER,
    battery_changed_level INTEGER,
    is_charge INTEGER,
    wifi_ssid_id INTEGER,
    PRIMARY KEY (day, hour));

CREATE TABLE locationBasedPatternData (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    cell_info_id INTEGER,
    wifi_ssid_id INTEGER,
    location_mode INTEGER,
    confirmed INTEGER,
    network_latitude REAL,
    network_longitude REAL,
    availbssids TEXT,
    update_time INTEGER,
    location_id INTEGER,
    location_name TEXT);

CREATE TABLE agg_daily_overall_info (
    day INTEGER PRIMARY KEY,
    day_Of_week INTEGER,
    fore_drain_level INTEGER,
    fore_drain_dur INTEGER,
    fore_drain_rate REAL,
    back_drain_level INTEGER,
    back_drain_dur INTEGER,
    back_drain_rate REAL,
    is_overnight_charge INTEGER,
    mobile_data_usage INTEGER,
    wifi_data_usage INTEGER,
    mobile_used_time INTEGER,
    wifi_used_time INTEGER,
    bt_connected_times INTEGER,
    bt_usage_mode INTEGER,
    charge_times INTEGER,
    charge_duration INTEGER,
    total_charge_level INTEGER,
    full_charge_times INTEGER,
    outof_power_times INTEGER,
    battery_health_index REAL,
    score REAL,
    low_battery_times INTEGER,
    drain_duration INTEGER,
    total_drain_level INTEGER,
    wireless_charge_duration INTEGER,
    usb_charge_duration INTEGER,
    ac_charge_duration INTEGER,
    wireless_charge_level INTEGER,
    usb_charge_level INTEGER,
    ac_charge_level INTEGER,
    update_time INTEGER);

CREATE TABLE agg_daily_app_info (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    day INTEGER,
    day_Of_week INTEGER,
    app_id INTEGER,
    fore_drain_power REAL,
    back_drain_power REAL,
    total_drain_power REAL,
    mobile_data_usage INTEGER,
    wifi_data_usage INTEGER,
    used_time INTEGER,
    fore_wifi_data INTEGER,
    fore_mobile_data INTEGER,
    update_time INTEGER);

CREATE TABLE agg_daily_location_info (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    day INTEGER,
    day_of_week INTEGER,
    location_id INTEGER,
    location_duration INTEGER,
    mobile_data_usage INTEGER,
    wifi_data_usage INTEGER,
    mobile_used_time INTEGER,
    wifi_used_time INTEGER,
    charge_duration INTEGER,
    total_charge_level INTEGER,
    drain_duration INTEGER,
    total_drain_level INTEGER,
    update_time INTEGER);

CREATE TABLE agg_device_health (
    category_name TEXT,
    category_value TEXT);

CREATE TABLE agg_app_details (
    pkg_name TEXT,
    app_name TEXT,
    related_value INTEGER,
    category TEXT);

CREATE TABLE agg_power_details (
    time INTEGER,
    value INTEGER,
    category TEXT,
    power_off INTEGER,
    charge_status INTEGER);

CREATE TABLE location_profile (
    location_id INTEGER PRIMARY KEY,
    location_name TEXT,
    auto_optimized INTEGER,
    bed_time_enabled INTEGER,
    bg_uri TEXT,
    update_time INTEGER);

INSERT INTO location_profile(location_id, location_name, auto_optimized, bed_time_enabled, bg_uri) VALUES (0, 'Home', 0, 0, 'file:///android_asset/bg/bg_1_location_home.jpg');
INSERT INTO location_profile(location_id, location_name, auto_optimized, bed_time_enabled, bg_uri) VALUES (1, 'Work', 0, 0, 'file:///android_asset/bg/bg_1_location_work.jpg');
INSERT INTO location_profile(location_id, location_name, auto_optimized, bed_time_enabled, bg_uri) VALUES (2, 'Car', 0, 0, 'file:///android_asset/bg/bg_location_car.jpg');
INSERT INTO location_profile(location_id, location_name, auto_optimized, bed_time_enabled, bg_uri) VALUES (3, 'Elsewhere', 0, 0, 'file:///android_asset/bg/bg_1_location_out.jpg');

CREATE TABLE location_entry (
    location_sub_id INTEGER PRIMARY KEY AUTOINCREMENT,
    location_id_skey INTEGER,
    location_type INTEGER,
    location_info TEXT,
    location_latLng TEXT,
    update_time INTEGER);

CREATE TABLE location_control_config (
    location_id_skey INTEGER NOT NULL,
    control_category INTEGER NOT NULL,
    control_type INTEGER NOT NULL,
    control_value INTEGER,
    update_time INTEGER,
    PRIMARY KEY (location_id_skey, control_category, control_type));

CREATE TABLE location_address (
    address_id INTEGER PRIMARY KEY AUTOINCREMENT,
    address TEXT,
    latitude REAL,
    longitude REAL,
    update_time INTEGER,
    UNIQUE (latitude, longitude));

CREATE TABLE location_address_log (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    address_id INTEGER,
    wifi_ssid TEXT,
    event_id INTEGER,
    log_time INTEGER);

CREATE TABLE location_address_learning (
    address_id INTEGER NOT NULL,
    learning_type INTEGER NOT NULL,
    location_id INTEGER,
    wifi_ssid TEXT,
    learning_state INTEGER,
    update_time INTEGER,
    PRIMARY KEY (address_id, learning_type));

CREATE TABLE widget_previews (
    name TEXT NOT NULL,
    preview_size TEXT NOT NULL,
    preview_bitmap BLOB,
    PRIMARY KEY (name, preview_size));

CREATE TABLE favorites (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    item_type INTEGER,
    screen INTEGER,
    cell_x INTEGER,
    cell_y INTEGER,
    span_x INTEGER,
    span_y INTEGER,
    package_name TEXT,
    appWidget_id INTEGER NOT NULL DEFAULT -1,
    appWidget_provider TEXT,
    appWidget_type INTEGER,
    update_time INTEGER NOT NULL DEFAULT 0);

CREATE TABLE db_operation_log (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    action TEXT,
    table_name TEXT,
    criteria TEXT,
    update_time INTEGER);

CREATE TRIGGER after_favorites_delete AFTER delete ON favorites  BEGIN INSERT INTO db_operation_log(action, table_name, criteria, update_time)  VALUES ('DELETE','favorites','_id='''||old._id||'''',strftime('%s',  'now')*1000 + 1000); END;

CREATE TRIGGER after_favorites_update AFTER UPDATE ON favorites BEGIN INSERT INTO db_operation_log(action, table_name, criteria, update_time) VALUES ('UPDATE','favorites','_id='''||old._id||'''',strftime('%s', 'now')*1000 + 1000); END;

-- Views: ids are resolved to the names the readers select.

CREATE VIEW v_dcevent2 AS
    SELECT d._id AS _id, d.time AS time, d.event_id AS event_id, e.event_type AS event,
    d.location_id AS location_id, c.cell_id AS cellid, c.lac AS lac,
    w.ssid AS wifissid, w.bssid AS wifibssid, a.package_name AS appattop,
    d.battery_level AS battery_level, d.charge_status AS charge_status,
    d.battery_voltage AS battery_voltage, d.battery_temperature AS battery_temperature,
    d.wifi_avail_ssid AS wifi_avail_ssid, d.wifi_state AS wifi_state,
    d.trafficstatsmobile_rx AS trafficstatsmobile_rx, d.trafficstatsmobile_tx AS trafficstatsmobile_tx,
    d.trafficstatsall_rx AS trafficstatsall_rx, d.trafficstatsall_tx AS trafficstatsall_tx,
    d.network_type AS network_type, d.signal_strength AS signal_strength, d.roaming AS roaming,
    d.gps AS gps, d.bluetooth AS bluetooth
    FROM DCEvent2 d
    LEFT JOIN sys_event e ON d.event_id = e.event_id
    LEFT JOIN cell_info c ON d.cell_info_id = c.cell_info_id
    LEFT JOIN wifi_ssid w ON d.wifi_ssid_id = w.ssid_id
    LEFT JOIN App a ON d.app_at_top_id = a.app_id;

CREATE VIEW v_timeBasedPatternData AS
    SELECT t.day AS day, t.hour AS hour, t.day_of_week AS day_of_week,
    t.charge_start_time AS charge_start_time, t.charge_level_increase AS charge_level_increase,
    t.charge_duration AS charge_duration, t.battery_changed_level AS battery_changed_level,
    t.is_charge AS is_charge, t.wifi_ssid_id AS wifi_ssid_id, w.ssid AS wifissid, w.bssid AS wifibssid
    FROM timeBasedPatternData t
    LEFT JOIN wifi_ssid w ON t.wifi_ssid_id = w.ssid_id;

CREATE VIEW v_locationBasedPatternData AS
    SELECT l._id AS _id, c.lac AS lac, c.cell_id AS cellid, w.ssid AS wifissid, w.bssid AS wifibssid,
    l.location_mode AS location_mode, l.network_latitude AS network_latitude,
    l.network_longitude AS network_longitude, l.availbssids AS availbssids, l.update_time AS update_time,
    l.confirmed AS confirmed, l.location_id AS location_id, l.location_name AS location_name,
    l.wifi_ssid_id AS wifi_ssid_id, l.cell_info_id AS cell_info_id
    FROM locationBasedPatternData l
    LEFT JOIN cell_info c ON l.cell_info_id = c.cell_info_id
    LEFT JOIN wifi_ssid w ON l.wifi_ssid_id = w.ssid_id;

CREATE VIEW v_agg_daily_app_info AS
    SELECT g.day AS day, g.day_Of_week AS day_Of_week, g.app_id AS app_id,
    a.package_name AS pkg_name, a.app_name AS app_name, a.app_type AS app_type,
    g.fore_drain_power AS fore_drain_power, g.back_drain_power AS back_drain_power,
    g.total_drain_power AS total_drain_power, g.mobile_data_usage AS mobile_data_usage,
    g.wifi_data_usage AS wifi_data_usage, g.used_time AS used_time,
    g.fore_wifi_data AS fore_wifi_data, g.fore_mobile_data AS fore_mobile_data
    FROM agg_daily_app_info g
    JOIN App a ON g.app_id = a.app_id;

CREATE VIEW v_event_data_usage AS
    SELECT u.time AS time, e.event_type AS event, u.network_type AS network_type,
    a.package_name AS package_name, a.app_name AS app_name, u.app_id AS app_id,
    u.traffic_sent AS traffic_sent, u.traffic_received AS traffic_received, u.total_traffic AS total_traffic
    FROM event_data_usage u
    LEFT JOIN sys_event e ON u.event_id = e.event_id
    LEFT JOIN App a ON u.app_id = a.app_id;

CREATE VIEW v_event_app_power_info AS    SELECT _id, time, r.event_type as event, app.package_name, app.app_name, total_time,     total_power, app.app_id, cpu_time, cpu_fore_time    FROM event_app_power_info    JOIN app ON event_app_power_info.app_id = app.app_id    JOIN sys_event r ON event_app_power_info.event_id = r.event_id;

-- Rows the code only reads or updates.

INSERT INTO sys_parameter(key, value_in_text, value_in_int, type) VALUES ('DAILY_AGG', NULL, 0, 'AGG');
INSERT INTO sys_parameter(key, value_in_text, value_in_int, type) VALUES ('DEVICEHEALTH_AGG', NULL, 0, 'AGG');
INSERT INTO sys_parameter(key, value_in_text, value_in_int, type) VALUES ('LOCATION_AGG', NULL, 0, 'AGG');

INSERT INTO sys_event(event_id, event_type) VALUES (1, 'EVENT_OUTGOINGCALL');
INSERT INTO sys_event(event_id, event_type) VALUES (2, 'EVENT_INCOMINGCALL');
INSERT INTO sys_event(event_id, event_type) VALUES (3, 'EVENT_CALLFINISH');
INSERT INTO sys_event(event_id, event_type) VALUES (4, 'EVENT_OFFHOOK');
INSERT INTO sys_event(event_id, event_type) VALUES (5, 'EVENT_POWER_PLUGGED');
INSERT INTO sys_event(event_id, event_type) VALUES (6, 'EVENT_POWER_UNPLUGGED');
INSERT INTO sys_event(event_id, event_type) VALUES (7, 'EVENT_POWER_ON');
INSERT INTO sys_event(event_id, event_type) VALUES (8, 'EVENT_POWER_OFF');
INSERT INTO sys_event(event_id, event_type) VALUES (9, 'EVENT_MMS_INCOMIING');
INSERT INTO sys_event(event_id, event_type) VALUES (10, 'EVENT_SMS_INCOMING');
INSERT INTO sys_event(event_id, event_type) VALUES (11, 'EVENT_SMS_OUTGOING');
INSERT INTO sys_event(event_id, event_type) VALUES (12, 'EVENT_MMS_OUTGOING');
INSERT INTO sys_event(event_id, event_type) VALUES (13, 'EVENT_USERPRESENT');
INSERT INTO sys_event(event_id, event_type) VALUES (14, 'EVENT_PERIODIC_CHECK');
INSERT INTO sys_event(event_id, event_type) VALUES (15, 'EVENT_PERIODIC_CHECK_30SECS');
INSERT INTO sys_event(event_id, event_type) VALUES (16, 'EVENT_APP_INSTALLED');
INSERT INTO sys_event(event_id, event_type) VALUES (17, 'EVENT_APP_REMOVED');
INSERT INTO sys_event(event_id, event_type) VALUES (18, 'EVENT_BLUETOOTH_CONNECT');
INSERT INTO sys_event(event_id, event_type) VALUES (19, 'EVENT_BLUETOOTH_DISCONNECT');
INSERT INTO sys_event(event_id, event_type) VALUES (20, 'EVENT_CELL_LOCATION_CHANGE');
INSERT INTO sys_event(event_id, event_type) VALUES (21, 'EVENT_DATA_CONNECT');
INSERT INTO sys_event(event_id, event_type) VALUES (22, 'EVENT_DATA_DISCONNECT');
INSERT INTO sys_event(event_id, event_type) VALUES (23, 'EVENT_MMS_CONNECT');
INSERT INTO sys_event(event_id, event_type) VALUES (24, 'EVENT_MMS_DISCONNECT');
INSERT INTO sys_event(event_id, event_type) VALUES (25, 'EVENT_SCREEN_ON');
INSERT INTO sys_event(event_id, event_type) VALUES (26, 'EVENT_WIFI_CONNECT');
INSERT INTO sys_event(event_id, event_type) VALUES (27, 'EVENT_WIFI_DISCONNECT');
-- 28 is the id BatteryDao stamps on imported battery history rows.
INSERT INTO sys_event(event_id, event_type) VALUES (28, 'EVENT_BATTERY_CHANGE');
INSERT INTO sys_event(event_id, event_type) VALUES (29, 'EVENT_BATTERY_FULL');
INSERT INTO sys_event(event_id, event_type) VALUES (30, 'EVENT_BATTERY_LOW');
INSERT INTO sys_event(event_id, event_type) VALUES (31, 'EVENT_BATTERY_OKAY');
INSERT INTO sys_event(event_id, event_type) VALUES (32, 'EVENT_BT_STATE_ON');
INSERT INTO sys_event(event_id, event_type) VALUES (33, 'EVENT_BT_STATE_OFF');
INSERT INTO sys_event(event_id, event_type) VALUES (34, 'EVENT_BT_STATE_TURNING_ON');
INSERT INTO sys_event(event_id, event_type) VALUES (35, 'EVENT_BT_STATE_TURNING_OFF');
INSERT INTO sys_event(event_id, event_type) VALUES (36, 'EVENT_BT_STATE_UNKNOWN');
INSERT INTO sys_event(event_id, event_type) VALUES (37, 'EVENT_WIFI_STATE_ON');
INSERT INTO sys_event(event_id, event_type) VALUES (38, 'EVENT_WIFI_STATE_OFF');
INSERT INTO sys_event(event_id, event_type) VALUES (39, 'EVENT_WIFI_STATE_ENABLING');
INSERT INTO sys_event(event_id, event_type) VALUES (40, 'EVENT_WIFI_STATE_DISABLING');
INSERT INTO sys_event(event_id, event_type) VALUES (41, 'EVENT_WIFI_STATE_UNKNOWN');
INSERT INTO sys_event(event_id, event_type) VALUES (42, 'EVENT_APP_STARTED');
INSERT INTO sys_event(event_id, event_type) VALUES (43, 'EVENT_POWER_ON_NO_TIME');
INSERT INTO sys_event(event_id, event_type) VALUES (44, 'EVENT_POWER_PLUGGED_TIME');
INSERT INTO sys_event(event_id, event_type) VALUES (45, 'EVENT_POWER_PLUGGED_NO_TIME');
INSERT INTO sys_event(event_id, event_type) VALUES (46, 'EVENT_POWER_UNPLUGGED_TIME');
INSERT INTO sys_event(event_id, event_type) VALUES (47, 'EVENT_POWER_UNPLUGGED_NO_TIME');
INSERT INTO sys_event(event_id, event_type) VALUES (48, 'EVENT_WIFI_CONNECT_DATA');
INSERT INTO sys_event(event_id, event_type) VALUES (49, 'EVENT_WIFI_DISCONNECT_DATA');
