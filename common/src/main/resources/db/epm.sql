create table t_eb_model(fid bigint primary key, freporttype varchar(10));
create table t_eb_modelperm(fid bigint primary key, fmodelid bigint);
create table t_eb_modelpermentry(fid bigint, fusers bigint);
create table t_eb_updaterecord(fkey varchar(100), fcreatetime timestamp);
