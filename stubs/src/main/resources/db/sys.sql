create table t_meta_bizapp(fid varchar(36) primary key, fnumber varchar(50));
create table t_perm_permitem(fid varchar(36) primary key, fnumber varchar(50));
create table t_perm_userperm(fid varchar(36) primary key, fuserid bigint, forgid bigint, fisincludesuborg char(1), fdimtype varchar(50));
create table t_perm_userpermdetail(fid varchar(36), fentryid varchar(36) primary key, fseq int, fcontrolmode varchar(10),
    fpermitemid varchar(36), fentitytypeid varchar(50), fbizappid varchar(36), fsource varchar(10), fbizroleid bigint,
    fuserid bigint, fdimtype varchar(50), fdimid bigint, fisincludesub char(1));
