-- Columns of the real schema that Hibernate does not make because the entities only read them (formulas, or
-- join columns that name them on a JOINED subclass table)
alter table tribmelhoriaimobiliario add column if not exists exerciciodebito int8;
-- CadastroMobiliario joins its property and rural registers by (tipocadastro, cadastrogeral) of their own tables
alter table tribcadastroimobiliario add column if not exists tipocadastro int8;
alter table tribcadastroimobiliario add column if not exists cadastrogeral int8;
alter table tribcadastrorural add column if not exists tipocadastro int8;
alter table tribcadastrorural add column if not exists cadastrogeral int8;
-- Table without an entity (written by the accounting movement), read by MotivoDeducaoRepository; only the
-- columns that query reads
create table if not exists tribmovimentacaodetalhe (entidade int8, exercicio int8, motivodesconto int8);
-- Parcel situations (reference data of the real database; read-only through /api/situacoes-parcela): one per kind,
-- with the kind's code as id, as the debt rules expect (situação 1 = aberto)
insert into tribsituacaoparcela (situacaoparcela, descricao, tiposituacaoparcela)
select t.tiposituacaoparcela, t.descricao, t.tiposituacaoparcela from tribtiposituacaoparcela t
 where not exists (select 1 from tribsituacaoparcela s where s.situacaoparcela = t.tiposituacaoparcela);
