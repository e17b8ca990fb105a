-- The tables that obsavo.db.Obsavo reads and writes.

-- query selects the snames to rank. Obsavo.getSnamesToRankQuery puts the ranking's start date in
-- place of %s, its end date in place of %f and its group's gid in place of %g.
CREATE TABLE rnktypes (
    rnktype varchar PRIMARY KEY,
    descr   text,
    query   text NOT NULL
);

CREATE TABLE groups (
    gid  numeric PRIMARY KEY,
    name text
);

CREATE TABLE acts (
    act   varchar PRIMARY KEY,
    class varchar NOT NULL
);

CREATE TABLE biograph (
    bioid        integer NOT NULL,
    sname        varchar PRIMARY KEY,
    name         text NOT NULL,
    pid          text,
    birth        date NOT NULL,
    bstatus      integer,
    sex          char(1),
    matgrp       numeric,
    statdate     date,
    status       integer,
    dcause       integer,
    dcausestatus integer
);

CREATE TABLE maturedates (
    sname   varchar NOT NULL,
    matured date NOT NULL
);

CREATE TABLE rankdates (
    sname  varchar NOT NULL,
    ranked date NOT NULL
);

CREATE TABLE actor_actees (
    actor varchar NOT NULL,
    actee varchar NOT NULL,
    date  date NOT NULL,
    act   varchar NOT NULL
);

CREATE TABLE ranks (
    rnkdate date NOT NULL,
    grp     numeric NOT NULL,
    rnktype varchar NOT NULL,
    sname   varchar NOT NULL,
    rank    integer NOT NULL
);
