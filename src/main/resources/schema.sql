-- Schema of the evterio database (MariaDB 10.11, InnoDB, utf8mb4).
--
-- Load into an existing database:   mariadb evterio < schema.sql
-- The script is re-runnable: it drops every table (children first) and creates them again,
-- so loading it ERASES ALL DATA.
--
-- The statements that use these tables are in jdbc_queries.properties; both files spell the
-- table names in upper case (table names are case-sensitive on Linux).
--
-- Conventions:
--   * Timestamps are DATETIME(3), never TIMESTAMP (no auto-initialisation / auto-update, holds
--     the epoch in any time zone, millisecond precision as the Java side compares them).
--   * Names and keys use the binary collation utf8mb4_bin: the Java code compares names
--     case-sensitively, so "node1" and "Node1" are two different hosts.
--   * Columns a DAO binds from a Java primitive are NOT NULL DEFAULT 0; strings and timestamps
--     may be NULL (a NULL string reaches Java as "?", a NULL timestamp as null).
--   * Surrogate row ids of the child tables are never read by the DAOs; they only keep the
--     insertion order (e.g. the PSU index) and must not be called "id" where "id" is a label.
--   * Foreign keys: never RESTRICT a parent that the resource-manager sync deletes (PEs, queues,
--     hosts, users), because those deletes run unguarded in the daemon.

-- ---------------------------------------------------------------------------------------------
-- Drop, children first
-- ---------------------------------------------------------------------------------------------
DROP TABLE IF EXISTS USER_GROUP;
DROP TABLE IF EXISTS QUEUE_USER_GROUP;
DROP TABLE IF EXISTS QUEUE_PARALLEL_ENVIRONMENT;
DROP TABLE IF EXISTS RULES_CONFIGURATION;
DROP TABLE IF EXISTS CPU;
DROP TABLE IF EXISTS GPU;
DROP TABLE IF EXISTS MIC;
DROP TABLE IF EXISTS PSU_POWER_USAGE;
DROP TABLE IF EXISTS QUEUE_RESOURCE_USAGE;
DROP TABLE IF EXISTS IPMICARD;
DROP TABLE IF EXISTS HOST_STATUS_LOG;
DROP TABLE IF EXISTS HOST_RESULTS_LOG;
DROP TABLE IF EXISTS QUEUE_STATUS_LOG;
DROP TABLE IF EXISTS QUEUE_RESULTS_LOG;
DROP TABLE IF EXISTS ACTION_LOG;
DROP TABLE IF EXISTS CURRENT_JOB;
DROP TABLE IF EXISTS JOB;
DROP TABLE IF EXISTS HOST;
DROP TABLE IF EXISTS NODECLASS;
DROP TABLE IF EXISTS `QUEUE`;
DROP TABLE IF EXISTS PARALLEL_ENVIRONMENT;
DROP TABLE IF EXISTS `USER`;
DROP TABLE IF EXISTS USER_REALM;

-- ---------------------------------------------------------------------------------------------
-- Resource manager entities (written by the daemon's sync)
-- ---------------------------------------------------------------------------------------------

-- Parallel environments (PE_* queries).
CREATE TABLE PARALLEL_ENVIRONMENT (
    name            VARCHAR(128) NOT NULL,
    slots           INT          NOT NULL DEFAULT 0,
    allocationRule  VARCHAR(128)     NULL,
    type            INT          NOT NULL DEFAULT 0,      -- 1 or 2 (PEParser)
    PRIMARY KEY (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

-- Queues (QUEUE_* queries). idle_shutdown_timeout is configuration: QUEUE_update_status
-- (used by the sync) leaves it alone.
CREATE TABLE `QUEUE` (
    name                      VARCHAR(128) NOT NULL,
    type                      VARCHAR(128)     NULL,
    slots                     INT          NOT NULL DEFAULT 0,
    enabled                   BOOLEAN      NOT NULL DEFAULT FALSE,
    started                   BOOLEAN      NOT NULL DEFAULT FALSE,
    priority                  INT          NOT NULL DEFAULT 0,
    total_jobs                INT          NOT NULL DEFAULT 0,
    max_running_jobs          INT          NOT NULL DEFAULT 0,
    max_queued_jobs_per_user  INT          NOT NULL DEFAULT 0,
    max_walltime              VARCHAR(64)      NULL,
    idle_shutdown_timeout     BIGINT       NOT NULL DEFAULT 0,
    PRIMARY KEY (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

-- PEs a queue accepts. Both sides cascade: the sync deletes PEs and queues unguarded, and
-- QUEUE create re-inserts the links without deleting old ones first.
CREATE TABLE QUEUE_PARALLEL_ENVIRONMENT (
    queue_name  VARCHAR(128) NOT NULL,
    pe_name     VARCHAR(128) NOT NULL,
    PRIMARY KEY (queue_name, pe_name),
    KEY idx_qpe_pe (pe_name),
    CONSTRAINT fk_qpe_queue FOREIGN KEY (queue_name) REFERENCES `QUEUE` (name)
        ON DELETE CASCADE ON UPDATE CASCADE,
    CONSTRAINT fk_qpe_pe FOREIGN KEY (pe_name) REFERENCES PARALLEL_ENVIRONMENT (name)
        ON DELETE CASCADE ON UPDATE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

-- Cluster users (USER_* queries); accounting totals.
CREATE TABLE `USER` (
    username   VARCHAR(128) NOT NULL,
    fullname   VARCHAR(255)     NULL,
    wallclock  DOUBLE       NOT NULL DEFAULT 0,
    utime      DOUBLE       NOT NULL DEFAULT 0,
    stime      DOUBLE       NOT NULL DEFAULT 0,
    cputime    DOUBLE       NOT NULL DEFAULT 0,
    memory     DOUBLE       NOT NULL DEFAULT 0,           -- Kbytes * s
    io         DOUBLE       NOT NULL DEFAULT 0,           -- bytes
    PRIMARY KEY (username)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

-- Per-queue user groups (QUEUE_USER_GROUP_* queries). Provisioned outside the code (no writer
-- exists). No foreign key to QUEUE: a queue the sync drops for a while must not take the
-- hand-made groups with it; they re-attach when the queue comes back.
CREATE TABLE QUEUE_USER_GROUP (
    groupname          VARCHAR(128) NOT NULL,
    queue_name         VARCHAR(128) NOT NULL,
    max_enqueued_jobs  INT          NOT NULL DEFAULT 0,
    max_waiting_time   BIGINT       NOT NULL DEFAULT 0,
    PRIMARY KEY (groupname, queue_name),
    KEY idx_qug_queue (queue_name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

-- Members of a queue user group (USER_GROUP_* queries). Cascades from the group, because
-- QUEUE_USER_GROUP_delete does not delete the members itself. No foreign key to USER (the
-- sync deletes users).
CREATE TABLE USER_GROUP (
    username    VARCHAR(128) NOT NULL,
    groupname   VARCHAR(128) NOT NULL,
    queue_name  VARCHAR(128) NOT NULL,
    PRIMARY KEY (groupname, queue_name, username),
    KEY idx_ug_user (username),
    CONSTRAINT fk_ug_group FOREIGN KEY (groupname, queue_name)
        REFERENCES QUEUE_USER_GROUP (groupname, queue_name)
        ON DELETE CASCADE ON UPDATE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

-- Finished jobs (JOB_* queries). History: no foreign keys (queue, user and PE may be gone or
-- be "?"). priority/utime/stime/cputime are written as double (SGE priorities are fractional).
CREATE TABLE JOB (
    jobId            VARCHAR(128) NOT NULL,
    jobname          VARCHAR(255)     NULL,
    queue_name       VARCHAR(128)     NULL,
    `user`           VARCHAR(128)     NULL,
    priority         DOUBLE       NOT NULL DEFAULT 0,
    submission_time  DATETIME(3)      NULL DEFAULT NULL,
    start_time       DATETIME(3)      NULL DEFAULT NULL,
    end_time         DATETIME(3)      NULL DEFAULT NULL,
    pe_name          VARCHAR(128)     NULL,
    slots            INT          NOT NULL DEFAULT 0,
    exit_status      INT          NOT NULL DEFAULT 0,
    completed        BOOLEAN      NOT NULL DEFAULT FALSE,
    utime            DOUBLE       NOT NULL DEFAULT 0,
    stime            DOUBLE       NOT NULL DEFAULT 0,
    cputime          DOUBLE       NOT NULL DEFAULT 0,
    PRIMARY KEY (jobId),
    KEY idx_job_queue_submission (queue_name, submission_time),
    KEY idx_job_submission (submission_time),
    KEY idx_job_user (`user`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

-- Jobs currently known to the resource manager (CURRENT_JOB_* queries).
-- status: 0 PENDING, 1 RUNNING, 2 SUSPENDED, 3 ERROR, 4 DELETED. For a pending job start_time
-- holds the submission time.
CREATE TABLE CURRENT_JOB (
    jobId       VARCHAR(128) NOT NULL,
    jobname     VARCHAR(255)     NULL,
    queue_name  VARCHAR(128)     NULL,
    `user`      VARCHAR(128)     NULL,
    priority    DOUBLE       NOT NULL DEFAULT 0,
    start_time  DATETIME(3)      NULL DEFAULT NULL,
    slots       INT          NOT NULL DEFAULT 0,
    utime       DOUBLE       NOT NULL DEFAULT 0,
    stime       DOUBLE       NOT NULL DEFAULT 0,
    cputime     DOUBLE       NOT NULL DEFAULT 0,
    status      INT          NOT NULL DEFAULT 0,
    PRIMARY KEY (jobId),
    KEY idx_cjob_queue_status (queue_name, status),
    KEY idx_cjob_status (status),
    KEY idx_cjob_user (`user`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

-- ---------------------------------------------------------------------------------------------
-- Hosts and their hardware
-- ---------------------------------------------------------------------------------------------

-- Node classes (NODECLASS_* queries), maintained from the web application.
CREATE TABLE NODECLASS (
    name                                 VARCHAR(128)  NOT NULL,
    description                          VARCHAR(1024)     NULL,
    performance_index                    DOUBLE        NOT NULL DEFAULT 0,
    pic                                  VARCHAR(1024)     NULL,
    useful_life_percentage               DOUBLE        NOT NULL DEFAULT 0,
    serverBaseAFR                        DOUBLE        NOT NULL DEFAULT 0,
    avg_CPU_temp_before                  DOUBLE        NOT NULL DEFAULT 0,
    avg_CPU_temp_after                   DOUBLE        NOT NULL DEFAULT 0,
    peak_CPU_temp                        DOUBLE        NOT NULL DEFAULT 0,
    hddBaseAFR                           DOUBLE        NOT NULL DEFAULT 0,
    hddBaseStartStopFreq                 DOUBLE        NOT NULL DEFAULT 0,
    number_hdd                           INT           NOT NULL DEFAULT 0,
    serverManufacturingCostEnergy_kWh    DOUBLE        NOT NULL DEFAULT 0,
    serverManufacturingCostKgCO2         DOUBLE        NOT NULL DEFAULT 0,
    serverManufacturingCostEuros         DOUBLE        NOT NULL DEFAULT 0,
    hddManufacturingCostEnergy_kWh       DOUBLE        NOT NULL DEFAULT 0,
    hddManufacturingCostKgCO2            DOUBLE        NOT NULL DEFAULT 0,
    hddManufacturingCostEuros            DOUBLE        NOT NULL DEFAULT 0,
    serverOperatingHighPowerConsumption  DOUBLE        NOT NULL DEFAULT 0,
    serverOperatingLowPowerConsumption   DOUBLE        NOT NULL DEFAULT 0,
    serverOperatingKWattCostEuros        DOUBLE        NOT NULL DEFAULT 0,
    serverOperatingKWattCostKgCO2        DOUBLE        NOT NULL DEFAULT 0,
    PRIMARY KEY (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

-- Hosts (HOST_* queries).
-- status: 0 POWERED_OFF, 1 STARTING, 2 RUNNING_IDLE, 3 EXECUTING_JOB, 4 SHUTTING_DOWN,
-- 5 UNAVAILABLE; issued_command: 0 NO_COMMAND, 1 POWER_ON, 2 SHUTDOWN.
-- load_avg holds Host.load (LOAD is a reserved word). HOST_insert does not bind the three
-- command columns, hence their defaults. Deleting a node class leaves its hosts without one.
CREATE TABLE HOST (
    name                            VARCHAR(128)  NOT NULL,
    MAC_address                     VARCHAR(64)       NULL,
    status                          INT           NOT NULL DEFAULT 0,
    rms_status                      INT           NOT NULL DEFAULT 0,
    nodeClass                       VARCHAR(128)      NULL DEFAULT NULL,
    PSU_ipmi_sync                   BOOLEAN       NOT NULL DEFAULT FALSE,
    power_on_off_ipmi               BOOLEAN       NOT NULL DEFAULT FALSE,
    masterNetworkEthernetInterface  VARCHAR(64)       NULL,
    hostEthernetInterface           VARCHAR(64)       NULL,
    architecture                    VARCHAR(64)       NULL,
    n_cpus                          INT           NOT NULL DEFAULT 0,
    n_sockets                       INT           NOT NULL DEFAULT 0,
    n_cores                         INT           NOT NULL DEFAULT 0,
    ram_gb                          DOUBLE        NOT NULL DEFAULT 0,
    load_avg                        DOUBLE        NOT NULL DEFAULT 0,
    total_memory                    VARCHAR(64)       NULL,
    used_memory                     VARCHAR(64)       NULL,
    total_swap                      VARCHAR(64)       NULL,
    used_swap                       VARCHAR(64)       NULL,
    total_virtual_memory            VARCHAR(64)       NULL,
    issued_command                  INT           NOT NULL DEFAULT 0,
    command_timestamp               DATETIME(3)       NULL DEFAULT NULL,
    timedOut_timestamp              DATETIME(3)       NULL DEFAULT NULL,
    ntype                           VARCHAR(64)       NULL,
    properties                      VARCHAR(1024)     NULL,
    last_exec                       DATETIME(3)       NULL DEFAULT NULL,
    PRIMARY KEY (name),
    KEY idx_host_nodeclass (nodeClass),
    CONSTRAINT fk_host_nodeclass FOREIGN KEY (nodeClass) REFERENCES NODECLASS (name)
        ON DELETE SET NULL ON UPDATE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

-- Child rows of a host: all go with the host (HOST_delete is a single statement).
CREATE TABLE CPU (
    cpu_row_id  BIGINT       NOT NULL AUTO_INCREMENT,
    host_name   VARCHAR(128) NOT NULL,
    model_name  VARCHAR(255)     NULL,
    mhz         BIGINT       NOT NULL DEFAULT 0,
    cache       VARCHAR(64)      NULL,
    PRIMARY KEY (cpu_row_id),
    KEY idx_cpu_host (host_name, cpu_row_id),
    CONSTRAINT fk_cpu_host FOREIGN KEY (host_name) REFERENCES HOST (name)
        ON DELETE CASCADE ON UPDATE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

-- id is the nvidia-smi GPU id (the label "id"), not a row key.
CREATE TABLE GPU (
    gpu_row_id      BIGINT       NOT NULL AUTO_INCREMENT,
    id              VARCHAR(64)      NULL,
    host_name       VARCHAR(128) NOT NULL,
    model_name      VARCHAR(255)     NULL,
    fan_speed       VARCHAR(64)      NULL,
    gpu_util        VARCHAR(64)      NULL,
    memory_util     VARCHAR(64)      NULL,
    gpu_temp        VARCHAR(64)      NULL,
    power_draw      VARCHAR(64)      NULL,
    graphics_clock  VARCHAR(64)      NULL,
    sm_clock        VARCHAR(64)      NULL,
    mem_clock       VARCHAR(64)      NULL,
    PRIMARY KEY (gpu_row_id),
    KEY idx_gpu_host (host_name, gpu_row_id),
    CONSTRAINT fk_gpu_host FOREIGN KEY (host_name) REFERENCES HOST (name)
        ON DELETE CASCADE ON UPDATE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

-- id is the MIC "Device No" (the label "id"), may be unset.
CREATE TABLE MIC (
    mic_row_id    BIGINT       NOT NULL AUTO_INCREMENT,
    id            VARCHAR(64)      NULL,
    host_name     VARCHAR(128) NOT NULL,
    model_name    VARCHAR(255)     NULL,
    active_cores  INT          NOT NULL DEFAULT 0,
    frequency     VARCHAR(64)      NULL,
    memory        VARCHAR(64)      NULL,
    temp          VARCHAR(64)      NULL,
    PRIMARY KEY (mic_row_id),
    KEY idx_mic_host (host_name, mic_row_id),
    CONSTRAINT fk_mic_host FOREIGN KEY (host_name) REFERENCES HOST (name)
        ON DELETE CASCADE ON UPDATE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

-- One row per PSU; the insertion order (psu_row_id) is the PSU index.
CREATE TABLE PSU_POWER_USAGE (
    psu_row_id   BIGINT       NOT NULL AUTO_INCREMENT,
    host_name    VARCHAR(128) NOT NULL,
    consumption  DOUBLE       NOT NULL DEFAULT 0,
    PRIMARY KEY (psu_row_id),
    KEY idx_psu_host (host_name, psu_row_id),
    CONSTRAINT fk_psu_host FOREIGN KEY (host_name) REFERENCES HOST (name)
        ON DELETE CASCADE ON UPDATE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

-- Slots of a host in a queue. No foreign key on queue_name: it can be "?" (queue unknown to the
-- sync), and queues are synced before hosts. Not unique per (host, queue) for the same reason.
CREATE TABLE QUEUE_RESOURCE_USAGE (
    qru_row_id      BIGINT       NOT NULL AUTO_INCREMENT,
    queue_name      VARCHAR(128)     NULL,
    host_name       VARCHAR(128) NOT NULL,
    slots           INT          NOT NULL DEFAULT 0,
    slots_used      INT          NOT NULL DEFAULT 0,
    slots_reserved  INT          NOT NULL DEFAULT 0,
    state           VARCHAR(32)      NULL,
    PRIMARY KEY (qru_row_id),
    KEY idx_qru_host (host_name, qru_row_id),
    KEY idx_qru_queue (queue_name, host_name),
    CONSTRAINT fk_qru_host FOREIGN KEY (host_name) REFERENCES HOST (name)
        ON DELETE CASCADE ON UPDATE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

-- IPMI cards (IPMICARD_* queries), provisioned outside the code. No foreign key to HOST: the
-- credentials must survive a host that the sync drops for a while.
CREATE TABLE IPMICARD (
    card_address  VARCHAR(128) NOT NULL,
    hostname      VARCHAR(128)     NULL,
    username      VARCHAR(128)     NULL,
    password      VARCHAR(255)     NULL,
    PRIMARY KEY (card_address),
    KEY idx_ipmicard_host (hostname)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

-- ---------------------------------------------------------------------------------------------
-- Logs and results (history: no foreign keys)
-- ---------------------------------------------------------------------------------------------

CREATE TABLE HOST_STATUS_LOG (
    id         BIGINT       NOT NULL AUTO_INCREMENT,
    `timestamp` DATETIME(3) NOT NULL,
    host_name  VARCHAR(128)     NULL,
    status     INT          NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    KEY idx_hsl_host_time (host_name, `timestamp`, id),
    KEY idx_hsl_time (`timestamp`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

CREATE TABLE QUEUE_STATUS_LOG (
    id                   BIGINT       NOT NULL AUTO_INCREMENT,
    `timestamp`          DATETIME(3)  NOT NULL,
    queue_name           VARCHAR(128)     NULL,
    running_hosts        INT          NOT NULL DEFAULT 0,
    executing_job_hosts  INT          NOT NULL DEFAULT 0,
    running_idle_hosts   INT          NOT NULL DEFAULT 0,
    running_slots        INT          NOT NULL DEFAULT 0,
    used_slots           INT          NOT NULL DEFAULT 0,
    requested_slots      INT          NOT NULL DEFAULT 0,
    executing_jobs       INT          NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    KEY idx_qsl_queue_time (queue_name, `timestamp`, id),
    KEY idx_qsl_time (`timestamp`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

-- One row per host (the host name is the key); times in seconds.
CREATE TABLE HOST_RESULTS_LOG (
    host_name                              VARCHAR(128) NOT NULL,
    cumulative_time_idle                   BIGINT       NOT NULL DEFAULT 0,
    cumulative_time_exec                   BIGINT       NOT NULL DEFAULT 0,
    cumulative_time_off                    BIGINT       NOT NULL DEFAULT 0,
    cumulative_time_starting               BIGINT       NOT NULL DEFAULT 0,
    cumulative_time_shuttingDown           BIGINT       NOT NULL DEFAULT 0,
    cumulative_reconfigurations            BIGINT       NOT NULL DEFAULT 0,
    manufacturingIndirectEnergyCost_Wh     DOUBLE       NOT NULL DEFAULT 0,
    manufacturingIndirectEnergyCost_euros  DOUBLE       NOT NULL DEFAULT 0,
    manufacturingIndirectEnergyCost_co2    DOUBLE       NOT NULL DEFAULT 0,
    cumulativeDirectEnergyCost_Wh          DOUBLE       NOT NULL DEFAULT 0,
    cumulativeDirectEnergyCost_euros       DOUBLE       NOT NULL DEFAULT 0,
    cumulativeDirectEnergyCost_co2         DOUBLE       NOT NULL DEFAULT 0,
    cumulativeReplacementCost_euros        DOUBLE       NOT NULL DEFAULT 0,
    cumulativeIndirectEnergyCost_Wh        DOUBLE       NOT NULL DEFAULT 0,
    cumulativeIndirectEnergyCost_co2       DOUBLE       NOT NULL DEFAULT 0,
    PRIMARY KEY (host_name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

-- Cluster-wide results (the only writer stores queue_name "cluster", hence no foreign key).
-- id is INT because the model reads it as int.
CREATE TABLE QUEUE_RESULTS_LOG (
    id                                      INT          NOT NULL AUTO_INCREMENT,
    `timestamp`                             DATETIME(3)  NOT NULL,
    queue_name                              VARCHAR(128)     NULL,
    percentile_waiting_duration_time_ratio  DOUBLE       NOT NULL DEFAULT 0,
    operatingMonetaryCost                   DOUBLE       NOT NULL DEFAULT 0,
    replacementCost                         DOUBLE       NOT NULL DEFAULT 0,
    carbonFootprint                         DOUBLE       NOT NULL DEFAULT 0,
    cumulative_time_idle                    BIGINT       NOT NULL DEFAULT 0,
    cumulative_time_exec                    BIGINT       NOT NULL DEFAULT 0,
    cumulative_time_off                     BIGINT       NOT NULL DEFAULT 0,
    cumulative_time_starting                BIGINT       NOT NULL DEFAULT 0,
    cumulative_time_shuttingDown            BIGINT       NOT NULL DEFAULT 0,
    cumulative_reconfigurations             BIGINT       NOT NULL DEFAULT 0,
    manufacturingIndirectEnergyCost_Wh      DOUBLE       NOT NULL DEFAULT 0,
    manufacturingIndirectEnergyCost_euros   DOUBLE       NOT NULL DEFAULT 0,
    manufacturingIndirectEnergyCost_co2     DOUBLE       NOT NULL DEFAULT 0,
    cumulativeDirectEnergyCost_Wh           DOUBLE       NOT NULL DEFAULT 0,
    cumulativeDirectEnergyCost_euros        DOUBLE       NOT NULL DEFAULT 0,
    cumulativeDirectEnergyCost_co2          DOUBLE       NOT NULL DEFAULT 0,
    cumulativeReplacementCost_euros         DOUBLE       NOT NULL DEFAULT 0,
    cumulativeIndirectEnergyCost_Wh         DOUBLE       NOT NULL DEFAULT 0,
    cumulativeIndirectEnergyCost_co2        DOUBLE       NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    KEY idx_qrl_queue_time (queue_name, `timestamp`),
    KEY idx_qrl_time (`timestamp`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

-- Power actions taken by the controller (ACTION_LOG_* queries).
CREATE TABLE ACTION_LOG (
    id           BIGINT        NOT NULL AUTO_INCREMENT,
    `timestamp`  DATETIME(3)   NOT NULL,
    hostname     VARCHAR(128)      NULL,
    `action`     INT           NOT NULL DEFAULT 0,
    reason       VARCHAR(2048)     NULL,
    PRIMARY KEY (id),
    KEY idx_al_time (`timestamp`),
    KEY idx_al_host (hostname)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

-- ---------------------------------------------------------------------------------------------
-- Configuration kept by the web application
-- ---------------------------------------------------------------------------------------------

-- Rules configurations of the queue controllers (RULES_CONFIGURATION_* queries; shared by the
-- daemon's JDBCRulesConfigurationDAO and the web's JDBCFuzzyRulesConfigurationDAO).
-- type: "basic" or "HGFS". At most one enabled row per queue (kept by the DAOs).
-- No foreign key to QUEUE (same reasoning as QUEUE_USER_GROUP): a queue that disappears from
-- the resource manager for a while must not wipe its saved configurations.
CREATE TABLE RULES_CONFIGURATION (
    conf_name             VARCHAR(128) NOT NULL,
    `queue`               VARCHAR(128) NOT NULL,
    enabled               BOOLEAN      NOT NULL DEFAULT FALSE,
    type                  VARCHAR(16)      NULL,
    max_avg_waiting_time  BIGINT       NOT NULL DEFAULT 0,
    min_avg_waiting_time  BIGINT       NOT NULL DEFAULT 0,
    max_queued_jobs       BIGINT       NOT NULL DEFAULT 0,
    min_queued_jobs       BIGINT       NOT NULL DEFAULT 0,
    max_idle_time         BIGINT       NOT NULL DEFAULT 0,
    w1                    DOUBLE       NOT NULL DEFAULT 0,
    w2                    DOUBLE       NOT NULL DEFAULT 0,
    w3                    DOUBLE       NOT NULL DEFAULT 0,
    w4                    DOUBLE       NOT NULL DEFAULT 0,
    w5                    DOUBLE       NOT NULL DEFAULT 0,
    PRIMARY KEY (conf_name, `queue`),
    KEY idx_rc_queue_enabled (`queue`, enabled)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

-- Web application accounts (USER_REALM_* queries). password is the SHA-256 hex digest;
-- securityGroup: 0 Administrator, 1 Regular user.
CREATE TABLE USER_REALM (
    username       VARCHAR(128) NOT NULL,
    password       VARCHAR(255)     NULL,
    securityGroup  INT          NOT NULL DEFAULT 1,
    PRIMARY KEY (username)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;
