select 1
select count(*) from information_schema.tables
