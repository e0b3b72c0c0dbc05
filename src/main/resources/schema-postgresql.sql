-- What the program needs in its PostgreSQL database besides the entity tables, which Hibernate makes and extends
-- at start (spring.jpa.hibernate.ddl-auto: update). Run before and after Hibernate at every start in single-tenant
-- mode (SchemaBeforeHibernateConfiguration, spring.sql.init) and on every new tenant pool in multi-tenant mode
-- (multitenant DatabaseSchemaInitializer), so every statement may run again: IF NOT EXISTS / OR REPLACE.
-- Statements are split at each ';' outside quotes (Spring's ScriptUtils, which knows no $$ quoting): the bodies of
-- DO statements and functions are single-quoted strings.

-- 1. Spring Batch 4.3's PostgreSQL schema (spring-batch-core schema-postgresql.sql) with the TRIB_ table prefix of
--    BatchConfiguration.
CREATE TABLE IF NOT EXISTS TRIB_JOB_INSTANCE  (
	JOB_INSTANCE_ID BIGINT  NOT NULL PRIMARY KEY ,
	VERSION BIGINT ,
	JOB_NAME VARCHAR(100) NOT NULL,
	JOB_KEY VARCHAR(32) NOT NULL,
	constraint TRIB_JOB_INST_UN unique (JOB_NAME, JOB_KEY)
) ;

CREATE TABLE IF NOT EXISTS TRIB_JOB_EXECUTION  (
	JOB_EXECUTION_ID BIGINT  NOT NULL PRIMARY KEY ,
	VERSION BIGINT  ,
	JOB_INSTANCE_ID BIGINT NOT NULL,
	CREATE_TIME TIMESTAMP NOT NULL,
	START_TIME TIMESTAMP DEFAULT NULL ,
	END_TIME TIMESTAMP DEFAULT NULL ,
	STATUS VARCHAR(10) ,
	EXIT_CODE VARCHAR(2500) ,
	EXIT_MESSAGE VARCHAR(2500) ,
	LAST_UPDATED TIMESTAMP,
	JOB_CONFIGURATION_LOCATION VARCHAR(2500) NULL,
	constraint TRIB_JOB_INST_EXEC_FK foreign key (JOB_INSTANCE_ID)
	references TRIB_JOB_INSTANCE(JOB_INSTANCE_ID)
) ;

-- The entity BatchJobExecution (read-only) maps TRIB_JOB_EXECUTION, so Hibernate makes that table first, with the
-- entity's columns only: add Spring Batch's other columns and its lengths (it writes exit messages of up to 2500;
-- widened only while shorter, since the view aise.trib_job_execution below then depends on the columns).
ALTER TABLE TRIB_JOB_EXECUTION ADD COLUMN IF NOT EXISTS VERSION BIGINT;
ALTER TABLE TRIB_JOB_EXECUTION ADD COLUMN IF NOT EXISTS JOB_CONFIGURATION_LOCATION VARCHAR(2500) NULL;
DO '
BEGIN
    IF EXISTS (SELECT 1 FROM information_schema.columns c
                WHERE c.table_schema = current_schema() AND c.table_name = ''trib_job_execution''
                  AND c.column_name IN (''exit_code'', ''exit_message'') AND c.character_maximum_length < 2500) THEN
        ALTER TABLE TRIB_JOB_EXECUTION ALTER COLUMN EXIT_CODE TYPE VARCHAR(2500),
                                       ALTER COLUMN EXIT_MESSAGE TYPE VARCHAR(2500);
    END IF;
END';

CREATE TABLE IF NOT EXISTS TRIB_JOB_EXECUTION_PARAMS  (
	JOB_EXECUTION_ID BIGINT NOT NULL ,
	TYPE_CD VARCHAR(6) NOT NULL ,
	KEY_NAME VARCHAR(100) NOT NULL ,
	STRING_VAL TEXT ,
	DATE_VAL TIMESTAMP DEFAULT NULL ,
	LONG_VAL BIGINT ,
	DOUBLE_VAL DOUBLE PRECISION ,
	IDENTIFYING CHAR(1) NOT NULL ,
	constraint TRIB_JOB_EXEC_PARAMS_FK foreign key (JOB_EXECUTION_ID)
	references TRIB_JOB_EXECUTION(JOB_EXECUTION_ID)
) ;
-- The job starters pass whole filters as JSON text in one string parameter (filtro), longer than Spring Batch's 250.
ALTER TABLE TRIB_JOB_EXECUTION_PARAMS ALTER COLUMN STRING_VAL TYPE TEXT;

CREATE TABLE IF NOT EXISTS TRIB_STEP_EXECUTION  (
	STEP_EXECUTION_ID BIGINT  NOT NULL PRIMARY KEY ,
	VERSION BIGINT NOT NULL,
	STEP_NAME VARCHAR(100) NOT NULL,
	JOB_EXECUTION_ID BIGINT NOT NULL,
	START_TIME TIMESTAMP NOT NULL ,
	END_TIME TIMESTAMP DEFAULT NULL ,
	STATUS VARCHAR(10) ,
	COMMIT_COUNT BIGINT ,
	READ_COUNT BIGINT ,
	FILTER_COUNT BIGINT ,
	WRITE_COUNT BIGINT ,
	READ_SKIP_COUNT BIGINT ,
	WRITE_SKIP_COUNT BIGINT ,
	PROCESS_SKIP_COUNT BIGINT ,
	ROLLBACK_COUNT BIGINT ,
	EXIT_CODE VARCHAR(2500) ,
	EXIT_MESSAGE VARCHAR(2500) ,
	LAST_UPDATED TIMESTAMP,
	constraint TRIB_JOB_EXEC_STEP_FK foreign key (JOB_EXECUTION_ID)
	references TRIB_JOB_EXECUTION(JOB_EXECUTION_ID)
) ;

CREATE TABLE IF NOT EXISTS TRIB_STEP_EXECUTION_CONTEXT  (
	STEP_EXECUTION_ID BIGINT NOT NULL PRIMARY KEY,
	SHORT_CONTEXT VARCHAR(2500) NOT NULL,
	SERIALIZED_CONTEXT TEXT ,
	constraint TRIB_STEP_EXEC_CTX_FK foreign key (STEP_EXECUTION_ID)
	references TRIB_STEP_EXECUTION(STEP_EXECUTION_ID)
) ;

CREATE TABLE IF NOT EXISTS TRIB_JOB_EXECUTION_CONTEXT  (
	JOB_EXECUTION_ID BIGINT NOT NULL PRIMARY KEY,
	SHORT_CONTEXT VARCHAR(2500) NOT NULL,
	SERIALIZED_CONTEXT TEXT ,
	constraint TRIB_JOB_EXEC_CTX_FK foreign key (JOB_EXECUTION_ID)
	references TRIB_JOB_EXECUTION(JOB_EXECUTION_ID)
) ;

CREATE SEQUENCE IF NOT EXISTS TRIB_STEP_EXECUTION_SEQ MAXVALUE 9223372036854775807 NO CYCLE;
CREATE SEQUENCE IF NOT EXISTS TRIB_JOB_EXECUTION_SEQ MAXVALUE 9223372036854775807 NO CYCLE;
CREATE SEQUENCE IF NOT EXISTS TRIB_JOB_SEQ MAXVALUE 9223372036854775807 NO CYCLE;

-- 2. The PostgreSQL fallback search (CadastroDatabaseSearchService; HQL functions of SearchSqlFunctionsContributor):
--    unaccent, pg_trgm's similarity/word_similarity, and f_unaccent(text), an IMMUTABLE wrapper of unaccent that
--    names its dictionary, so that it may also stand in index expressions.
CREATE EXTENSION IF NOT EXISTS unaccent SCHEMA public;
CREATE EXTENSION IF NOT EXISTS pg_trgm SCHEMA public;
CREATE OR REPLACE FUNCTION public.f_unaccent(text) RETURNS text
    LANGUAGE sql IMMUTABLE PARALLEL SAFE STRICT
    AS 'SELECT public.unaccent(''public.unaccent'', $1)';

-- 3. Tables that native SQL reads or writes and no entity maps; columns and types from that SQL.
-- Kinds of parcel situation, one row per TipoSituacaoParcela (code, description, type: A open, B not open), which the
-- parcel situations (tribsituacaoparcela.tiposituacaoparcela) name; the debt queries join it for ttsp.tipo = 'A'.
CREATE TABLE IF NOT EXISTS tribtiposituacaoparcela (
    tiposituacaoparcela INTEGER NOT NULL PRIMARY KEY,
    descricao VARCHAR(100),
    tipo VARCHAR(1)
);
INSERT INTO tribtiposituacaoparcela (tiposituacaoparcela, descricao, tipo)
SELECT v.tiposituacaoparcela, v.descricao, v.tipo
  FROM (VALUES (1, 'Aberto/Devedor', 'A'), (2, 'Pago', 'B'), (3, 'Reparcelado', 'B'), (4, 'Prescrito', 'B'),
               (5, 'Restituido', 'B'), (6, 'Isento', 'B'), (7, 'Cancelado', 'B'), (8, 'Remido', 'B'),
               (9, 'Contencioso', 'B'), (10, 'Impugnado', 'B'), (11, 'Isento de Origem', 'B'),
               (12, 'Sem Movimentação', 'B'), (13, 'Englobado', 'B'), (14, 'Arquivado', 'B'), (15, 'Suspenso', 'B'),
               (16, 'Anistiado', 'B'), (17, 'Aguardando Repasse Judicial', 'B'), (18, 'Exclusão lógica', 'B'),
               (19, 'Conversão', 'B'), (20, 'Leiloado', 'B'), (21, 'Transferido para outro Cadastro', 'B'),
               (22, 'Recurso Administrativo', 'A'), (23, 'Sub-Júdice', 'A'), (24, 'Divida Suspensa', 'A'),
               (25, 'Reparcelamento Cancelado', 'B'), (26, 'Dação em Pagamento da Dívida Ativa', 'B'),
               (27, 'Inscrito em Dívida Ativa', 'B'), (28, 'Parcelado', 'B'), (29, 'Parcelamento Cancelado', 'B'),
               (30, 'Reparcelamento Cancelado Desfeito', 'B'), (31, 'Parcelamento Cancelado Desfeito', 'B'),
               (32, 'Estornado', 'B'), (33, 'Pago Totem', 'B'), (34, 'Pago por Estorno de Reparcelamento', 'B'),
               (35, 'Pago por Pagamento Negociado', 'B'), (36, 'Pago via WebHook Pix', 'B'),
               (37, 'Débito Agrupado', 'B'), (38, 'Estorno Débito Agrupado', 'B'), (39, 'Em Negociação Judicial', 'B'))
       AS v (tiposituacaoparcela, descricao, tipo)
 WHERE NOT EXISTS (SELECT 1 FROM tribtiposituacaoparcela t WHERE t.tiposituacaoparcela = v.tiposituacaoparcela);
-- The parcel situations themselves (reference data, read-only through /api/situacoes-parcela): one per kind, with the
-- kind's code as id, as the debt rules expect (situação 1 = aberto); the table is the entity's, made by Hibernate.
DO '
BEGIN
    IF to_regclass(''tribsituacaoparcela'') IS NOT NULL THEN
        INSERT INTO tribsituacaoparcela (situacaoparcela, descricao, tiposituacaoparcela)
        SELECT t.tiposituacaoparcela, t.descricao, t.tiposituacaoparcela FROM tribtiposituacaoparcela t
         WHERE NOT EXISTS (SELECT 1 FROM tribsituacaoparcela s WHERE s.situacaoparcela = t.tiposituacaoparcela);
    END IF;
END';
-- The situations of a parcelamento (SituacaoParcelamentoEnum: its code as id), which tribparcelamento.situacao names
-- (1 open, as the reversal-in-lot query reads it; 4 when settled); the table is the entity's, made by Hibernate.
DO '
BEGIN
    IF to_regclass(''tribsituacaoparcelamento'') IS NOT NULL THEN
        INSERT INTO tribsituacaoparcelamento (situacaoparcelamento, descricao)
        SELECT v.id, v.descricao FROM (VALUES (1, ''ABERTO''), (2, ''ESTORNADO''), (3, ''RESCINDIDO''), (4, ''QUITADO''))
            AS v (id, descricao)
         WHERE NOT EXISTS (SELECT 1 FROM tribsituacaoparcelamento s WHERE s.situacaoparcelamento = v.id);
    END IF;
END';
-- The CIB integration statuses (CibStatusIntegracao: its code as id), which each property register names
-- (tribcadastroimobiliario.cibstatusintegracao, NAO_ENVIADO when made); the table is the entity's, made by Hibernate.
DO '
BEGIN
    IF to_regclass(''tribcibstatusintegracao'') IS NOT NULL THEN
        INSERT INTO tribcibstatusintegracao (id, descricao)
        SELECT v.id, v.descricao FROM (VALUES (1, ''Não Enviado''), (3, ''Efetivado''), (4, ''Rejeitado'')) AS v (id, descricao)
         WHERE NOT EXISTS (SELECT 1 FROM tribcibstatusintegracao s WHERE s.id = v.id);
    END IF;
END';

-- The detail of the accounting movement (written by the accounting movement), which MotivoDeducaoRepository reads;
-- only the columns that query reads.
CREATE TABLE IF NOT EXISTS tribmovimentacaodetalhe (entidade BIGINT, exercicio BIGINT, motivodesconto BIGINT);

-- The SIM-AM classification of each kind of revenue (tribreceita.tiporeceita -> tribclassificacaoreceitatipo).
CREATE TABLE IF NOT EXISTS tribreceitatipo (
    tiporeceita BIGINT NOT NULL PRIMARY KEY,
    classificacaoreceitatipo BIGINT
);

-- The origin parcel revenues of a parcelamento and their share (SIM-AM credit updates of parcelamentos).
CREATE TABLE IF NOT EXISTS tribparcelamentoparcrecorigem (
    idparcelamento BIGINT NOT NULL,
    iddebitoparcelareceita BIGINT NOT NULL,
    percentual NUMERIC(19,2)
);

-- Work table of the SIM-AM monetary update of parcelamentos in dívida ativa: emptied (AtualizacaoMonetariaCreditoDA
-- Repository.limparTabelaTemporaria), then filled from sql/simam/atualizacaoMonetariaDATabelaTemporaria.sql.
CREATE TABLE IF NOT EXISTS tribatualizacaoparcelamento (
    valor NUMERIC(19,2),
    idparcelamento BIGINT,
    iddebitoparcelareceita BIGINT,
    tipoatualizacao VARCHAR(1),
    receita VARCHAR(255),
    guiarecolhimento BIGINT,
    situacaolegal BIGINT
);

-- Bank remittance files (CNAB 750 detail, remittance detail) and the computed boletos they name: the Itaú Pix QR code
-- (sql/findBoletoCodigoBarrasPixItau.sql, BoletoRepository.findBloquetoNaoPagoAndcnab750arquivodetalhe).
CREATE TABLE IF NOT EXISTS tribcnab750arquivodetalhe (
    identificadortxid VARCHAR(255),
    codigoerro VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS tribarquivoremessadetalhe (
    identificadortxid VARCHAR(255),
    entidade BIGINT,
    exerciciobloquetocalc BIGINT,
    bloquetocalc BIGINT
);
CREATE TABLE IF NOT EXISTS tribbloquetocalc (
    entidade BIGINT NOT NULL,
    exerciciobloqueto BIGINT NOT NULL,
    bloqueto BIGINT NOT NULL,
    PRIMARY KEY (entidade, exerciciobloqueto, bloqueto)
);

-- The petition items of a CDA's items, which the removal of a parcel from a CDA deletes
-- (DocumentoItemDividaAtivaRepository.deleteDocumentoItemPeticaoByDocumentoItemDividaAtivaId).
CREATE TABLE IF NOT EXISTS tribdocumentoitempeticao (
    entidade BIGINT,
    exerciciocertidao BIGINT,
    tipodocumentocertidao BIGINT,
    documentocertidao BIGINT,
    sequenciacertidao BIGINT
);

-- The legacy ITBI's appraisals (the laudo document of each, its final value) and the registers of each appraisal's
-- receipt, which the laudos' appraisal list reads (IntegracaoItbiRepository.findAllLaudoAvaliacao).
CREATE TABLE IF NOT EXISTS tribavaliacaoitbi (
    idreciboavaliacao BIGINT NOT NULL PRIMARY KEY,
    data DATE,
    valorvenalfinal NUMERIC(15, 2),
    doc_tipo BIGINT,
    doc_exercicio BIGINT,
    doc_documento BIGINT
);
CREATE TABLE IF NOT EXISTS tribreciboitbicadastro (
    idreciboavaliacao BIGINT NOT NULL,
    tipocadastro BIGINT NOT NULL,
    cadastrogeral BIGINT NOT NULL,
    PRIMARY KEY (idreciboavaliacao, tipocadastro, cadastrogeral)
);

-- The entity Certificado maps its key with columnDefinition "long", a type PostgreSQL lacks, so Hibernate cannot
-- create this table: the same table with BIGINT, made before Hibernate's update, which then finds it.
CREATE TABLE IF NOT EXISTS certificado (
    entidade BIGINT NOT NULL PRIMARY KEY,
    file BYTEA,
    name VARCHAR(255),
    cnpj VARCHAR(255),
    senha VARCHAR(255)
);

-- 4. Columns of entity tables that native SQL or entity formulas/join columns read and Hibernate does not make.
-- Legacy key (tipocadastro, cadastrogeral) of the register tables, by which inline SQL and the entities
-- CadastroMobiliario, DivisaoUnificacaoLote, MobiliarioPublicidade, RepresentanteLegal join them. Hibernate's foreign
-- keys of those joins reference these columns, so the tables get them, and their unique keys, before Hibernate's
-- update (which adds the entities' columns to the tables made here).
CREATE TABLE IF NOT EXISTS tribcadastroimobiliario (tribcadastrogeral_idkey BIGINT NOT NULL PRIMARY KEY);
CREATE TABLE IF NOT EXISTS tribcadastrorural (tribcadastrogeral_idkey BIGINT NOT NULL PRIMARY KEY);
CREATE TABLE IF NOT EXISTS tribcadastromobiliario (tribcadastrogeral_idkey BIGINT NOT NULL PRIMARY KEY);
ALTER TABLE IF EXISTS tribcadastroimobiliario ADD COLUMN IF NOT EXISTS tipocadastro BIGINT;
ALTER TABLE IF EXISTS tribcadastroimobiliario ADD COLUMN IF NOT EXISTS cadastrogeral BIGINT;
ALTER TABLE IF EXISTS tribcadastrorural ADD COLUMN IF NOT EXISTS tipocadastro BIGINT;
ALTER TABLE IF EXISTS tribcadastrorural ADD COLUMN IF NOT EXISTS cadastrogeral BIGINT;
ALTER TABLE IF EXISTS tribcadastromobiliario ADD COLUMN IF NOT EXISTS tipocadastro BIGINT;
ALTER TABLE IF EXISTS tribcadastromobiliario ADD COLUMN IF NOT EXISTS cadastrogeral BIGINT;
CREATE UNIQUE INDEX IF NOT EXISTS uk_tribcadastroimobiliario_legado ON tribcadastroimobiliario (tipocadastro, cadastrogeral);
CREATE UNIQUE INDEX IF NOT EXISTS uk_tribcadastroimobiliario_cadastrogeral ON tribcadastroimobiliario (cadastrogeral);
CREATE UNIQUE INDEX IF NOT EXISTS uk_tribcadastrorural_legado ON tribcadastrorural (tipocadastro, cadastrogeral);
CREATE UNIQUE INDEX IF NOT EXISTS uk_tribcadastromobiliario_legado ON tribcadastromobiliario (tipocadastro, cadastrogeral);
ALTER TABLE IF EXISTS tribproprietario ADD COLUMN IF NOT EXISTS tipocadastro BIGINT;
ALTER TABLE IF EXISTS tribproprietario ADD COLUMN IF NOT EXISTS cadastrogeral BIGINT;
-- columns of the imóvel's tables that its memória (MemoriaCadastroService: each column of the memória table is read by
-- its name from the register's table, filtered by tipocadastro and cadastrogeral) copies
ALTER TABLE IF EXISTS tribcadastroimobiliario ADD COLUMN IF NOT EXISTS condominio BIGINT;
ALTER TABLE IF EXISTS tribcadastroimobiliario ADD COLUMN IF NOT EXISTS loteamento BIGINT;
ALTER TABLE IF EXISTS tribimobiliariotestada ADD COLUMN IF NOT EXISTS tipocadastro BIGINT;
ALTER TABLE IF EXISTS tribimobiliariotestada ADD COLUMN IF NOT EXISTS cadastrogeral BIGINT;
ALTER TABLE IF EXISTS tribimobiliariosegmentodml ADD COLUMN IF NOT EXISTS tipocadastro BIGINT;
ALTER TABLE IF EXISTS tribimobiliariosegmentodml ADD COLUMN IF NOT EXISTS cadastrogeral BIGINT;
ALTER TABLE IF EXISTS tribimobiliariosegmentodml ADD COLUMN IF NOT EXISTS sequencia BIGINT;
ALTER TABLE IF EXISTS tribimobiliarioareaverde ADD COLUMN IF NOT EXISTS tipocadastro BIGINT;
ALTER TABLE IF EXISTS tribimobiliarioareaverde ADD COLUMN IF NOT EXISTS cadastrogeral BIGINT;
ALTER TABLE IF EXISTS tribcadastrogeralisencao ADD COLUMN IF NOT EXISTS tipocadastro BIGINT;
ALTER TABLE IF EXISTS tribcadastrogeralisencao ADD COLUMN IF NOT EXISTS cadastrogeral BIGINT;
ALTER TABLE IF EXISTS tribimobiliariotestadagenerica ADD COLUMN IF NOT EXISTS cidade BIGINT;
-- street and district codes of the register (FiltroConsultaDebitoDTO, ArrecadacaoPorDadosCadastraisFiltros)
ALTER TABLE IF EXISTS tribcadastrogeral ADD COLUMN IF NOT EXISTS logradouro BIGINT;
ALTER TABLE IF EXISTS tribcadastrogeral ADD COLUMN IF NOT EXISTS bairro BIGINT;
-- the alvará requests of an empresa that its reading shows (CadastroMobiliarioRepository.findSolicitacoesAlvara)
ALTER TABLE IF EXISTS tribsolicitacaoalvara ADD COLUMN IF NOT EXISTS exercicio BIGINT;
ALTER TABLE IF EXISTS tribsolicitacaoalvara ADD COLUMN IF NOT EXISTS numerosolicitacao BIGINT;
ALTER TABLE IF EXISTS tribsolicitacaoalvara ADD COLUMN IF NOT EXISTS protocoloredesim VARCHAR(255);
ALTER TABLE IF EXISTS tribsolicitacaoalvara ADD COLUMN IF NOT EXISTS tipocadastromobiliario BIGINT;
ALTER TABLE IF EXISTS tribsolicitacaoalvara ADD COLUMN IF NOT EXISTS cadastrogeralmobiliario BIGINT;
ALTER TABLE IF EXISTS tribsolicitacaoalvara ADD COLUMN IF NOT EXISTS efetivado VARCHAR(1);
-- the register of a fiscal regime period (calculo/repository/load-cadastro-mobiliario.sql)
ALTER TABLE IF EXISTS tribmobiliarioregimefiscal ADD COLUMN IF NOT EXISTS tribcadastrogeral_idkey BIGINT;
-- the debt's exercicio, a join formula of MelhoriaImobiliario.debito
ALTER TABLE IF EXISTS tribmelhoriaimobiliario ADD COLUMN IF NOT EXISTS exerciciodebito BIGINT;
-- dates of the person (integracaofintelsgo/find-pessoa-fintel-sgo_*.sql and its filter)
ALTER TABLE IF EXISTS pessoa ADD COLUMN IF NOT EXISTS dataalteracao DATE;
ALTER TABLE IF EXISTS pessoa ADD COLUMN IF NOT EXISTS datainclusao DATE;
-- revenue of origin and destination revenues of a parcelamento's revenue mirror (integracaocontabil/patrimonial
-- consulta-*-parcelamento*.sql, AtualizacaoCreditoParcelamentoCustomRepositoryImpl), as on tribguiareceitaespelho
ALTER TABLE IF EXISTS tribparcelamentoreceitaespelho ADD COLUMN IF NOT EXISTS receitaorigem VARCHAR(255);
ALTER TABLE IF EXISTS tribparcelamentoreceitaespelho ADD COLUMN IF NOT EXISTS jurosdestino VARCHAR(255);
ALTER TABLE IF EXISTS tribparcelamentoreceitaespelho ADD COLUMN IF NOT EXISTS multadestino VARCHAR(255);
ALTER TABLE IF EXISTS tribparcelamentoreceitaespelho ADD COLUMN IF NOT EXISTS correcaodestino VARCHAR(255);
ALTER TABLE IF EXISTS tribparcelamentoreceitaespelho ADD COLUMN IF NOT EXISTS jurosfinandestino VARCHAR(255);
-- the SIM-AM deduction type of a deduction type (sql/simam: td.tipotce = 8, = idtipodeducaocredito)
ALTER TABLE IF EXISTS tribtipodeducao ADD COLUMN IF NOT EXISTS tipotce BIGINT;
-- SIM-AM: destination parcel revenue of a dívida ativa inscription, classification (ClassificacaoTributo value) of
-- a parcelamento's monetary update (AtualizacaoMonetariaCreditoParcelamentoDACustomRepositoryImpl)
ALTER TABLE IF EXISTS tcedebitoinsccreditoda ADD COLUMN IF NOT EXISTS iddebitoparcelareceitadestino BIGINT;
ALTER TABLE IF EXISTS tceatualizamoneparcda ADD COLUMN IF NOT EXISTS classificacao VARCHAR(1);
-- The three indices (correção B, juros J, multa M) of one correction setting share its key: Hibernate makes the
-- one-to-one join columns of EntidadeCorrecaoIndice unique, which would allow only one of them
ALTER TABLE IF EXISTS tribentidadecorrecaoindice DROP CONSTRAINT IF EXISTS uk_tr7os4p49dpfwecex72kgv3ao;
-- A register is unique by (tipocadastro, cadastrogeral), each kind numbered by its own sequence
-- (SequenceCadastroGeralService): the unique key on cadastrogeral alone that Hibernate derives from a join by that
-- column would refuse imóvel 1 beside avulso 1
ALTER TABLE IF EXISTS tribcadastrogeral DROP CONSTRAINT IF EXISTS uk_o9mobnje0qsw70se78omw5bae;
-- The SQL filters that the CDA and negativação lots keep (LoteCda.filtro, LoteNegativacao.filtro) run longer than the
-- 255 characters Hibernate gives a plain String column
ALTER TABLE IF EXISTS triblotecda ALTER COLUMN filtro TYPE TEXT;
ALTER TABLE IF EXISTS triblotenegativacao ALTER COLUMN filtro TYPE TEXT;
-- and so do the JSON request and answer of a bureau call that IntegracaoNegativacaoLog keeps
ALTER TABLE IF EXISTS integracaonegativacaolog ALTER COLUMN jsonrequest TYPE TEXT;
ALTER TABLE IF EXISTS integracaonegativacaolog ALTER COLUMN jsonresponse TYPE TEXT;
-- and the JSON answer of Sicredi's boleto registration that EmissaoRespostaSicredi keeps
ALTER TABLE IF EXISTS tribsicrediemissaoresposta ALTER COLUMN response TYPE TEXT;
-- and the report with which the CRA answers a remittance sent by its web service (ProtestoRemessa.xmlRetorno)
ALTER TABLE IF EXISTS tribprotestoremessa ALTER COLUMN xmlretorno TYPE TEXT;
-- the negativação that holds a parcel and its date (DebitoParcelaRepository.setNegativacaoOnDebitoParcelas)
ALTER TABLE IF EXISTS tribdebitoparcela ADD COLUMN IF NOT EXISTS datanegativacao DATE;
ALTER TABLE IF EXISTS tribdebitoparcela ADD COLUMN IF NOT EXISTS negativacao BIGINT;
-- the items of a simulated petition lot have no petition yet (LotePeticaoService.gerarSimulacao): the document
-- comes when the petitions are made
ALTER TABLE IF EXISTS triblotepeticaoitem ALTER COLUMN iddocumentogerado DROP NOT NULL;

-- 5. Schema aise: some native SQL names its tables as aise.<table> (GeraRolDTO, ArrecadacaoAnualRepository,
--    CertidaoDividaAtivaService), the schema that holds them where the database user is aise. Where the tables are in
--    public (this program's single-tenant database), aise gets a view of each; where aise holds the tables, nothing
--    is done. (One DO statement: its body is a quoted string, so the ';' inside stays in it.)
CREATE SCHEMA IF NOT EXISTS aise;
DO '
DECLARE
    t TEXT;
BEGIN
    FOREACH t IN ARRAY ARRAY[''trib_job_execution'', ''tribarrecadacaoanual'', ''tribarrecadacaoanualmes'',
                             ''tribdebitoparcela'', ''tribdocumento'', ''tribdocumentoitemdividaativa'',
                             ''tribprevisaoarrecadacao'', ''tribprevisaoarrecadacaomes'', ''tribroldebito''] LOOP
        IF to_regclass(''public.'' || t) IS NOT NULL
           AND (to_regclass(''aise.'' || t) IS NULL
                OR EXISTS (SELECT 1 FROM pg_views v WHERE v.schemaname = ''aise'' AND v.viewname = t)) THEN
            EXECUTE format(''CREATE OR REPLACE VIEW aise.%I AS SELECT * FROM public.%I'', t, t);
        END IF;
    END LOOP;
END';

-- 6. What the municipality's database does by itself and Hibernate's tables lack.
-- tribdebitoparcela.iddebitoparcela, by which transfers and boletos pick parcels, is numbered by the database when a
-- parcel is written without it (the entity maps the column and never sets it).
CREATE SEQUENCE IF NOT EXISTS s05iddebitoparcela;
CREATE OR REPLACE FUNCTION public.f_iddebitoparcela() RETURNS trigger LANGUAGE plpgsql AS '
BEGIN
    IF NEW.iddebitoparcela IS NULL AND TG_OP = ''UPDATE'' THEN
        NEW.iddebitoparcela := OLD.iddebitoparcela;
    END IF;
    IF NEW.iddebitoparcela IS NULL THEN
        NEW.iddebitoparcela := nextval(''s05iddebitoparcela'');
    END IF;
    RETURN NEW;
END';
DO '
BEGIN
    IF to_regclass(''tribdebitoparcela'') IS NOT NULL THEN
        DROP TRIGGER IF EXISTS t_iddebitoparcela ON tribdebitoparcela;
        CREATE TRIGGER t_iddebitoparcela BEFORE INSERT OR UPDATE ON tribdebitoparcela
            FOR EACH ROW EXECUTE FUNCTION public.f_iddebitoparcela();
    END IF;
END';
-- The legacy key columns that the municipality's database keeps in step with the ids (its triggers, as the first
-- commit's h2/trigger classes of the same names do): the setor (TRIBSETOR_IDKEY) of a quadra, condomínio and
-- loteamento and its distrito and setor codes, one from the other (SetorQuadra maps TRIBSETOR_IDKEY read-only, and the
-- imóvel and the loteamento join their quadra by it; Condominio and Loteamento read the codes); an imóvel's register
-- key (tipocadastro, cadastrogeral) from its tribcadastrogeral row, and its distrito/setor,
-- condomínio and loteamento codes from their ids. A changed id wins over changed codes; a code that finds nothing
-- leaves its column empty.
CREATE OR REPLACE FUNCTION public.f_tribsetor_legado() RETURNS trigger LANGUAGE plpgsql AS '
BEGIN
    IF NEW.tribsetor_idkey IS DISTINCT FROM OLD.tribsetor_idkey THEN
        SELECT s.distrito, s.setor INTO NEW.distrito, NEW.setor FROM tribsetor s WHERE s.idkey = NEW.tribsetor_idkey;
    ELSIF (NEW.distrito, NEW.setor) IS DISTINCT FROM (OLD.distrito, OLD.setor) THEN
        SELECT s.idkey INTO NEW.tribsetor_idkey FROM tribsetor s WHERE s.distrito = NEW.distrito AND s.setor = NEW.setor;
    END IF;
    RETURN NEW;
END';
CREATE OR REPLACE FUNCTION public.f_tribcadastroimobiliario() RETURNS trigger LANGUAGE plpgsql AS '
DECLARE
    setor_mudou BOOLEAN := (NEW.distrito_inscricaocadastral, NEW.setor_inscricaocadastral)
                           IS DISTINCT FROM (OLD.distrito_inscricaocadastral, OLD.setor_inscricaocadastral);
    condominio_mudou BOOLEAN := setor_mudou OR NEW.condominio IS DISTINCT FROM OLD.condominio;
    loteamento_mudou BOOLEAN := setor_mudou OR NEW.loteamento IS DISTINCT FROM OLD.loteamento;
    id_setor_mudou BOOLEAN := NEW.tribsetor_idkey IS DISTINCT FROM OLD.tribsetor_idkey;
    id_condominio_mudou BOOLEAN := NEW.tribcondominio_idkey IS DISTINCT FROM OLD.tribcondominio_idkey;
    id_loteamento_mudou BOOLEAN := NEW.tribloteamento_idkey IS DISTINCT FROM OLD.tribloteamento_idkey;
BEGIN
    IF NEW.tribcadastrogeral_idkey IS DISTINCT FROM OLD.tribcadastrogeral_idkey THEN
        SELECT g.tipocadastro, g.cadastrogeral INTO NEW.tipocadastro, NEW.cadastrogeral
          FROM tribcadastrogeral g WHERE g.idkey = NEW.tribcadastrogeral_idkey;
    ELSIF (NEW.tipocadastro, NEW.cadastrogeral) IS DISTINCT FROM (OLD.tipocadastro, OLD.cadastrogeral) THEN
        SELECT g.idkey INTO NEW.tribcadastrogeral_idkey FROM tribcadastrogeral g
         WHERE g.tipocadastro = NEW.tipocadastro AND g.cadastrogeral = NEW.cadastrogeral;
    END IF;
    IF id_setor_mudou THEN
        SELECT s.distrito, s.setor INTO NEW.distrito_inscricaocadastral, NEW.setor_inscricaocadastral
          FROM tribsetor s WHERE s.idkey = NEW.tribsetor_idkey;
    ELSIF setor_mudou THEN
        SELECT s.idkey INTO NEW.tribsetor_idkey FROM tribsetor s
         WHERE s.distrito = NEW.distrito_inscricaocadastral AND s.setor = NEW.setor_inscricaocadastral;
    END IF;
    IF id_condominio_mudou THEN
        SELECT c.distrito, c.setor, c.condominio
          INTO NEW.distrito_inscricaocadastral, NEW.setor_inscricaocadastral, NEW.condominio
          FROM tribcondominio c WHERE c.idkey = NEW.tribcondominio_idkey;
    ELSIF condominio_mudou THEN
        SELECT c.idkey INTO NEW.tribcondominio_idkey FROM tribcondominio c WHERE c.distrito = NEW.distrito_inscricaocadastral
           AND c.setor = NEW.setor_inscricaocadastral AND c.condominio = NEW.condominio;
    END IF;
    IF id_loteamento_mudou THEN
        SELECT l.distrito, l.setor, l.loteamento
          INTO NEW.distrito_inscricaocadastral, NEW.setor_inscricaocadastral, NEW.loteamento
          FROM tribloteamento l WHERE l.idkey = NEW.tribloteamento_idkey;
    ELSIF loteamento_mudou THEN
        SELECT l.idkey INTO NEW.tribloteamento_idkey FROM tribloteamento l WHERE l.distrito = NEW.distrito_inscricaocadastral
           AND l.setor = NEW.setor_inscricaocadastral AND l.loteamento = NEW.loteamento;
    END IF;
    RETURN NEW;
END';
DO '
DECLARE
    t TEXT;
BEGIN
    FOREACH t IN ARRAY ARRAY[''tribsetorquadra'', ''tribcondominio'', ''tribloteamento''] LOOP
        IF to_regclass(t) IS NOT NULL THEN
            EXECUTE format(''DROP TRIGGER IF EXISTS t_%s ON %I'', t, t);
            EXECUTE format(''CREATE TRIGGER t_%s BEFORE INSERT OR UPDATE ON %I FOR EACH ROW ''
                           ''EXECUTE FUNCTION public.f_tribsetor_legado()'', t, t);
        END IF;
    END LOOP;
    IF to_regclass(''tribcadastroimobiliario'') IS NOT NULL THEN
        DROP TRIGGER IF EXISTS t_tribcadastroimobiliario ON tribcadastroimobiliario;
        CREATE TRIGGER t_tribcadastroimobiliario BEFORE INSERT OR UPDATE ON tribcadastroimobiliario
            FOR EACH ROW EXECUTE FUNCTION public.f_tribcadastroimobiliario();
    END IF;
END';
-- The virada de exercício (POST /api/virada-exercicio: ViradaExercicioRepository) copies the rows of the exercise of
-- each table TabelaViradaExercicio names with INSERT ... SELECT of its columns but the keys, which the municipality's
-- database fills by itself (its triggers, as the h2/trigger classes of the same names do):
-- the tables it names that nothing else makes, by the columns the copy reads;
CREATE TABLE IF NOT EXISTS tribexerciciotributacao (entidade BIGINT, exercicio BIGINT);
CREATE TABLE IF NOT EXISTS tribparamnotafiscalavulsa (idparamnotafiscalavulsa BIGINT PRIMARY KEY, entidade BIGINT,
    exercicio BIGINT);
CREATE TABLE IF NOT EXISTS tribreceitaconta (entidade BIGINT, exercicio BIGINT);
CREATE TABLE IF NOT EXISTS tribtipomovimentacaointeg (entidade BIGINT, exercicio BIGINT);
CREATE TABLE IF NOT EXISTS tribentidadecorrecaoguia (entidade BIGINT, exercicio BIGINT);
CREATE TABLE IF NOT EXISTS tribentidadereceitaisencao (entidade BIGINT, exercicio BIGINT);
CREATE TABLE IF NOT EXISTS tribentidadeisencaojuros (entidade BIGINT, exercicio BIGINT);
CREATE TABLE IF NOT EXISTS tribcoeficientecalculo (entidade BIGINT, exercicio BIGINT);
CREATE TABLE IF NOT EXISTS tribcoeficientecalculo_campos (entidade BIGINT, exercicio BIGINT);
CREATE TABLE IF NOT EXISTS tribtipoinscricaoalvaraguia (idtipoinscricaoalvaraguia BIGINT PRIMARY KEY, entidade BIGINT,
    exercicio BIGINT);
CREATE TABLE IF NOT EXISTS tribcoeficienteconstrucao (idcoeficienteconstrucao BIGINT PRIMARY KEY, entidade BIGINT,
    exercicio BIGINT);
CREATE TABLE IF NOT EXISTS tribparametrorocada (entidade BIGINT, exercicio BIGINT);
-- the legacy exercise of an entity's parameter and the legacy keys (register, exercise and code of the service) of an
-- empresa's service, kept in step with their ids: the copy filters on exercicio and leaves the ids to be found again
-- from the copied codes, as it does for a dívida's forma de pagamento (tribguiarecolhimento_idkey);
ALTER TABLE IF EXISTS parametroentidadeexercicio ADD COLUMN IF NOT EXISTS entidade BIGINT;
ALTER TABLE IF EXISTS parametroentidadeexercicio ADD COLUMN IF NOT EXISTS exercicio BIGINT;
ALTER TABLE IF EXISTS tribmobiliarioservico ADD COLUMN IF NOT EXISTS tipocadastro BIGINT;
ALTER TABLE IF EXISTS tribmobiliarioservico ADD COLUMN IF NOT EXISTS cadastrogeral BIGINT;
ALTER TABLE IF EXISTS tribmobiliarioservico ADD COLUMN IF NOT EXISTS entidade BIGINT;
ALTER TABLE IF EXISTS tribmobiliarioservico ADD COLUMN IF NOT EXISTS exercicio BIGINT;
ALTER TABLE IF EXISTS tribmobiliarioservico ADD COLUMN IF NOT EXISTS servico VARCHAR(255);
CREATE OR REPLACE FUNCTION public.f_parametroentidadeexercicio() RETURNS trigger LANGUAGE plpgsql AS '
BEGIN
    IF NEW.exercicio_idkey IS DISTINCT FROM OLD.exercicio_idkey THEN
        SELECT e.entidade, e.exercicio INTO NEW.entidade, NEW.exercicio FROM exercicio e WHERE e.idkey = NEW.exercicio_idkey;
    ELSIF (NEW.entidade, NEW.exercicio) IS DISTINCT FROM (OLD.entidade, OLD.exercicio) THEN
        SELECT e.idkey INTO NEW.exercicio_idkey FROM exercicio e WHERE e.entidade = NEW.entidade AND e.exercicio = NEW.exercicio;
    END IF;
    RETURN NEW;
END';
CREATE OR REPLACE FUNCTION public.f_tribguiarecolhimentoformapag() RETURNS trigger LANGUAGE plpgsql AS '
BEGIN
    IF NEW.tribguiarecolhimento_idkey IS DISTINCT FROM OLD.tribguiarecolhimento_idkey THEN
        SELECT g.entidade, g.exercicio, g.guiarecolhimento INTO NEW.entidade, NEW.exercicio, NEW.guiarecolhimento
          FROM tribguiarecolhimento g WHERE g.idkey = NEW.tribguiarecolhimento_idkey;
    ELSIF (NEW.entidade, NEW.exercicio, NEW.guiarecolhimento) IS DISTINCT FROM (OLD.entidade, OLD.exercicio, OLD.guiarecolhimento) THEN
        SELECT g.idkey INTO NEW.tribguiarecolhimento_idkey FROM tribguiarecolhimento g
         WHERE g.entidade = NEW.entidade AND g.exercicio = NEW.exercicio AND g.guiarecolhimento = NEW.guiarecolhimento;
    END IF;
    RETURN NEW;
END';
CREATE OR REPLACE FUNCTION public.f_tribmobiliarioservico() RETURNS trigger LANGUAGE plpgsql AS '
BEGIN
    IF NEW.tribcadastromobiliario_idkey IS DISTINCT FROM OLD.tribcadastromobiliario_idkey THEN
        SELECT m.tipocadastro, m.cadastrogeral INTO NEW.tipocadastro, NEW.cadastrogeral
          FROM tribcadastromobiliario m WHERE m.tribcadastrogeral_idkey = NEW.tribcadastromobiliario_idkey;
    ELSIF (NEW.tipocadastro, NEW.cadastrogeral) IS DISTINCT FROM (OLD.tipocadastro, OLD.cadastrogeral) THEN
        SELECT m.tribcadastrogeral_idkey INTO NEW.tribcadastromobiliario_idkey FROM tribcadastromobiliario m
         WHERE m.tipocadastro = NEW.tipocadastro AND m.cadastrogeral = NEW.cadastrogeral;
    END IF;
    IF NEW.tribservico_idkey IS DISTINCT FROM OLD.tribservico_idkey THEN
        SELECT s.entidade, s.exercicio, s.servico INTO NEW.entidade, NEW.exercicio, NEW.servico
          FROM tribservico s WHERE s.idkey = NEW.tribservico_idkey;
    ELSIF (NEW.entidade, NEW.exercicio, NEW.servico) IS DISTINCT FROM (OLD.entidade, OLD.exercicio, OLD.servico) THEN
        SELECT s.idkey INTO NEW.tribservico_idkey FROM tribservico s
         WHERE s.entidade = NEW.entidade AND s.exercicio = NEW.exercicio AND s.servico = NEW.servico;
    END IF;
    RETURN NEW;
END';
DO '
DECLARE
    t TEXT;
BEGIN
    FOREACH t IN ARRAY ARRAY[''parametroentidadeexercicio'', ''tribguiarecolhimentoformapag'', ''tribmobiliarioservico''] LOOP
        IF to_regclass(t) IS NOT NULL THEN
            EXECUTE format(''DROP TRIGGER IF EXISTS t_%s ON %I'', t, t);
            EXECUTE format(''CREATE TRIGGER t_%s BEFORE INSERT OR UPDATE ON %I FOR EACH ROW EXECUTE FUNCTION public.f_%s()'',
                           t, t, t);
        END IF;
    END LOOP;
    IF to_regclass(''parametroentidadeexercicio'') IS NOT NULL THEN
        UPDATE parametroentidadeexercicio p SET entidade = e.entidade, exercicio = e.exercicio FROM exercicio e
         WHERE e.idkey = p.exercicio_idkey AND p.exercicio IS NULL;
    END IF;
END';
-- the sequences it names (nextval in the copy's SELECT) and those of the keys it leaves out, made when missing after
-- the highest key as the program's own numbering (EloSequence) makes them; the keys it leaves out take theirs by
-- default (the enum's "idguiarecolhimento" of tribguiarecolhimento is its idkey).
DO '
DECLARE
    r TEXT[];
    maior BIGINT;
BEGIN
    FOREACH r SLICE 1 IN ARRAY ARRAY[
            [''exercicio'', ''idkey'', ''s_exercicio_id'', ''D''],
            [''parametroentidadeexercicio'', ''idkey'', ''s_parametroentidadeexercicio_i'', ''D''],
            [''tribentidadetributacao'', ''idkey'', ''s_tribentidadetributacao_id'', ''D''],
            [''tribreceita'', ''id'', ''seq_receita'', ''D''],
            [''tribguiarecolhimento'', ''idkey'', ''s_tribguiarecolhimento_id'', ''D''],
            [''tribguiarecolhimentoformapag'', ''idkey'', ''s_tribguiarecolhimentoformapag'', ''D''],
            [''tribdocumentofinalidade'', ''idkey'', ''s_tribdocumentofinalidade_id'', ''D''],
            [''tribservico'', ''idkey'', ''s_tribservico_id'', ''D''],
            [''tribmobiliarioservico'', ''idkey'', ''s_tribmobiliarioservico_id'', ''D''],
            [''triblogradourotestadaexercicio'', ''idkey'', ''s_triblogradourotestadaexercic'', ''D''],
            [''tribparamnotafiscalavulsa'', ''idparamnotafiscalavulsa'', ''s05paramnotafiscalavulsa'', ''S''],
            [''tribguiaformapagparcela'', ''idguiaformapagparcela'', ''s05guiaformapagparcela'', ''S''],
            [''tribreceitapadrao'', ''idreceitapadrao'', ''s05receitapadrao'', ''S''],
            [''tribtipoinscricaoalvaraguia'', ''idtipoinscricaoalvaraguia'', ''s40tipoinscricaoalvaraguia'', ''S''],
            [''tribcoeficienteconstrucao'', ''idcoeficienteconstrucao'', ''s05idcoeficienteconstrucao'', ''S''],
            [''tribparamparcdescontoguia'', ''idparamparcdescontoguia'', ''s05idparamparcdescontoguia'', ''S''],
            [''tribparamparcdescguiareceita'', ''idparamparcdescguiareceita'', ''s05idparamparcdescguiareceita'', ''S''],
            [''tribmotivodesconto'', ''motivodesconto'', ''seq_motivodesconto'', ''S''],
            [''testadagenericaexercicio'', ''id'', ''s_testadagenerica_exercicio'', ''S''],
            [''tribbonificacaocotaunica'', ''idkey'', ''s_tribbonificacaocotaunica'', ''S''],
            [''tribconfighonorario'', ''id'', ''s05tribconfighonorario'', ''S''],
            [''tribbaixamanualsaneparconfig'', ''id'', ''s05baixamanualsaneparconfig'', ''S''],
            [''tribpgfnconfiguracao'', ''idpgfnconfiguracao'', ''s05idpgfnconfiguracao'', ''S'']] LOOP
        IF EXISTS (SELECT 1 FROM information_schema.columns c WHERE c.table_schema = current_schema()
                   AND c.table_name = r[1] AND c.column_name = r[2]) THEN
            IF to_regclass(r[3]) IS NULL THEN
                EXECUTE format(''SELECT coalesce(max(%I), 0) + 1 FROM %I'', r[2], r[1]) INTO maior;
                EXECUTE format(''CREATE SEQUENCE IF NOT EXISTS %I START WITH %s'', r[3], maior);
            END IF;
            IF r[4] = ''D'' THEN
                EXECUTE format(''ALTER TABLE %I ALTER COLUMN %I SET DEFAULT nextval(%L)'', r[1], r[2], r[3]);
            END IF;
        END IF;
    END LOOP;
END';
-- and its log keeps every statement it ran and every step's message
ALTER TABLE IF EXISTS triblogviradaexercicio ALTER COLUMN script TYPE TEXT;
ALTER TABLE IF EXISTS triblogviradaexercicio ALTER COLUMN log TYPE TEXT;
-- tribentidadecorrecaoindice holds one row per kind of index (indice B correção, J juros, M multa) of an entidade de
-- correção; the unique key that Hibernate makes for each kind's one-to-one join would allow only one of them.
DO '
DECLARE
    c TEXT;
BEGIN
    FOR c IN SELECT conname FROM pg_constraint
             WHERE conrelid = to_regclass(''public.tribentidadecorrecaoindice'') AND contype = ''u'' LOOP
        EXECUTE format(''ALTER TABLE public.tribentidadecorrecaoindice DROP CONSTRAINT %I'', c);
    END LOOP;
END';
-- A cadastro has a row in each memória taken of it (MemoriaCadastroService, idmemoriacadastro is part of their keys):
-- the unique keys Hibernate makes on the memória tables for the register columns other entities join them by
-- (tipocadastro, cadastrogeral: e.g. CadastroGeralMemoria.saneparMatriculas) would allow a single memória per cadastro
-- (the foreign keys Hibernate makes on them go with them).
DO '
DECLARE
    r RECORD;
BEGIN
    FOR r IN SELECT c.conrelid::regclass AS tabela, c.conname FROM pg_constraint c JOIN pg_class t ON t.oid = c.conrelid
             JOIN pg_namespace n ON n.oid = t.relnamespace
             WHERE n.nspname = ''public'' AND (t.relname LIKE ''%memoria'' OR t.relname LIKE ''%mem'') AND c.contype = ''u''
               AND EXISTS (SELECT 1 FROM pg_attribute a WHERE a.attrelid = c.conrelid AND a.attname = ''idmemoriacadastro'')
               AND EXISTS (SELECT 1 FROM pg_attribute a WHERE a.attrelid = c.conrelid AND a.attnum = ANY (c.conkey)
                           AND a.attname = ''cadastrogeral'')
               AND NOT EXISTS (SELECT 1 FROM pg_attribute a WHERE a.attrelid = c.conrelid AND a.attnum = ANY (c.conkey)
                               AND a.attname = ''idmemoriacadastro'') LOOP
        EXECUTE format(''ALTER TABLE %s DROP CONSTRAINT %I CASCADE'', r.tabela, r.conname);
    END LOOP;
END';
-- The legacy key (tipocadastro, cadastrogeral) of a register's rows, which the municipality's database keeps in step
-- with the row's register id (its triggers, as the h2/trigger classes of the same names do): inline SQL,
-- the joins of RepresentanteLegal and CadastroMobiliario and the memória (MemoriaCadastroService) find the rows by it.
-- The trigger's argument names the id column (a tribcadastrogeral idkey, which an imóvel's own key also is; for the
-- demolições of a segment, the segment's, whose key and sequência they take). A changed id wins over a changed key; a
-- key that finds nothing leaves the id empty. (The imóvel's own row: t_tribcadastroimobiliario.)
ALTER TABLE IF EXISTS tribimobiliariosituacao ADD COLUMN IF NOT EXISTS tipocadastro BIGINT;
ALTER TABLE IF EXISTS tribimobiliariosituacao ADD COLUMN IF NOT EXISTS cadastrogeral BIGINT;
CREATE OR REPLACE FUNCTION public.f_cadastrogeral_legado() RETURNS trigger LANGUAGE plpgsql AS '
DECLARE
    segmento BOOLEAN := TG_ARGV[0] = ''tribimobiliariosegmento_idkey'';
    novo JSONB := to_jsonb(NEW);
    velho JSONB := CASE WHEN TG_OP = ''UPDATE'' THEN to_jsonb(OLD) END;
    v_id BIGINT := (novo ->> TG_ARGV[0])::BIGINT;
BEGIN
    IF v_id IS DISTINCT FROM (velho ->> TG_ARGV[0])::BIGINT THEN
        IF segmento THEN
            SELECT s.tipocadastro, s.cadastrogeral, s.sequencia INTO NEW.tipocadastro, NEW.cadastrogeral, NEW.sequencia
              FROM tribimobiliariosegmento s WHERE s.idkey = v_id;
        ELSE
            SELECT g.tipocadastro, g.cadastrogeral INTO NEW.tipocadastro, NEW.cadastrogeral
              FROM tribcadastrogeral g WHERE g.idkey = v_id;
        END IF;
    ELSIF (novo ->> ''tipocadastro'', novo ->> ''cadastrogeral'', CASE WHEN segmento THEN novo ->> ''sequencia'' END)
          IS DISTINCT FROM (velho ->> ''tipocadastro'', velho ->> ''cadastrogeral'', CASE WHEN segmento THEN velho ->> ''sequencia'' END) THEN
        IF segmento THEN
            v_id := (SELECT s.idkey FROM tribimobiliariosegmento s WHERE s.tipocadastro = NEW.tipocadastro
                       AND s.cadastrogeral = NEW.cadastrogeral AND s.sequencia = (novo ->> ''sequencia'')::BIGINT);
        ELSE
            v_id := (SELECT g.idkey FROM tribcadastrogeral g
                      WHERE g.tipocadastro = NEW.tipocadastro AND g.cadastrogeral = NEW.cadastrogeral);
        END IF;
        NEW := jsonb_populate_record(NEW, jsonb_build_object(TG_ARGV[0], v_id));
    END IF;
    RETURN NEW;
END';
DO '
DECLARE
    r RECORD;
BEGIN
    FOR r IN SELECT * FROM (VALUES (''tribcadastromobiliario'', ''tribcadastrogeral_idkey''),
                                   (''tribcadastrorural'', ''tribcadastrogeral_idkey''),
                                   (''tribimobiliariotestada'', ''tribcadastrogeral_idkey''),
                                   (''tribimobiliariosituacao'', ''tribcadastrogeral_idkey''),
                                   (''tribcadastrogeralisencao'', ''tribcadastrogeral_idkey''),
                                   (''tribproprietario'', ''tribcadastrogeral_idkey''),
                                   (''tribimobiliarioareaverde'', ''tribcadastroimobiliario_idkey''),
                                   (''tribimobiliariotestadagenerica'', ''tribcadastroimobiliario_idkey''),
                                   (''tribimobiliariosegmentodml'', ''tribimobiliariosegmento_idkey'')) AS t (tabela, id)
    LOOP
        IF to_regclass(r.tabela) IS NOT NULL THEN
            EXECUTE format(''DROP TRIGGER IF EXISTS t_%s_legado ON %I'', r.tabela, r.tabela);
            EXECUTE format(''CREATE TRIGGER t_%s_legado BEFORE INSERT OR UPDATE ON %I FOR EACH ROW ''
                           ''EXECUTE FUNCTION public.f_cadastrogeral_legado(%L)'', r.tabela, r.tabela, r.id);
        END IF;
    END LOOP;
END';
-- A memória's copy of a register (MemoriaCadastroService) leaves out the key columns idkey / id of the memória tables,
-- which the legacy database numbers by default from the sequences their entities draw from.
CREATE SEQUENCE IF NOT EXISTS s_tribcadgeralmem_idkey;
CREATE SEQUENCE IF NOT EXISTS s_tribimobsegmem_idkey;
CREATE SEQUENCE IF NOT EXISTS s_tribimobiliariosituacaomem;
CREATE SEQUENCE IF NOT EXISTS s_tribimobiliariotestadagenmem;
ALTER TABLE IF EXISTS tribcadastrogeralmemoria ALTER COLUMN idkey SET DEFAULT nextval('s_tribcadgeralmem_idkey');
ALTER TABLE IF EXISTS tribimobiliariosegmentomemoria ALTER COLUMN idkey SET DEFAULT nextval('s_tribimobsegmem_idkey');
ALTER TABLE IF EXISTS tribimobiliariosituacaomem ALTER COLUMN id SET DEFAULT nextval('s_tribimobiliariosituacaomem');
ALTER TABLE IF EXISTS tribimobiliariotestadagenmem ALTER COLUMN id SET DEFAULT nextval('s_tribimobiliariotestadagenmem');
-- The numbers of the items of a lote de geração de boletos, which native SQL draws (LoteGeracaoBoletoItemCustomRepositoryImpl)
-- before any item is saved through its entity.
CREATE SEQUENCE IF NOT EXISTS s05_loteboletoitem_seq;
-- The ids of the items of an accounting-integration lot, which native SQL draws in bulk
-- (LoteItemIntegracaoContabilRepositoryImpl.bulkInsert) before it inserts the items.
CREATE SEQUENCE IF NOT EXISTS seq_loteitemintegracaocontabil;
-- The kind of revenue's description that the consulta de débitos reads beside its SIM-AM classification
-- (FiltroConsultaDebitoDTO, ConsultaDebitoUtils: RECEITATIPO.descricao).
ALTER TABLE IF EXISTS tribreceitatipo ADD COLUMN IF NOT EXISTS descricao VARCHAR(100);
-- Texts that outgrow the 255 characters Hibernate gives a String column: the requests, answers and errors of the Pix
-- integration log (bank JSON), and the error messages gathered on an item of a lote de geração de boletos.
DO '
BEGIN
    IF to_regclass(''integracaoboletopixlog'') IS NOT NULL THEN
        ALTER TABLE integracaoboletopixlog ALTER COLUMN jsonrequest TYPE TEXT, ALTER COLUMN jsonresponse TYPE TEXT,
            ALTER COLUMN descricaoerro TYPE TEXT, ALTER COLUMN url_request TYPE TEXT;
    END IF;
    IF to_regclass(''triblotegeracaoboletoitem'') IS NOT NULL THEN
        ALTER TABLE triblotegeracaoboletoitem ALTER COLUMN message TYPE TEXT;
    END IF;
END';
-- The parameters of a rol (GeraRolDTO as JSON, RolService), the error of a failed asynchronous task (the message
-- of its exception) and a task's parameter value (the signed URL of the unified petition files' ZIP) are longer than
-- Hibernate's default VARCHAR(255).
ALTER TABLE IF EXISTS tribrol ALTER COLUMN parametros TYPE TEXT;
ALTER TABLE IF EXISTS tarefaassincronaexecucao ALTER COLUMN mensagemerro TYPE TEXT;
ALTER TABLE IF EXISTS tarefaassincronaparametro ALTER COLUMN valor TYPE TEXT;
-- Legacy key and street of a generic testada and sector code of the imóvel, which the yearly adjustment of values
-- (ReajusteValorRepositoryImpl) reads beside the entity's columns.
ALTER TABLE IF EXISTS tribimobiliariotestadagenerica ADD COLUMN IF NOT EXISTS tipocadastro BIGINT;
ALTER TABLE IF EXISTS tribimobiliariotestadagenerica ADD COLUMN IF NOT EXISTS cadastrogeral BIGINT;
ALTER TABLE IF EXISTS tribimobiliariotestadagenerica ADD COLUMN IF NOT EXISTS logradouro BIGINT;
ALTER TABLE IF EXISTS tribcadastroimobiliario ADD COLUMN IF NOT EXISTS setor_inscricaocadastral VARCHAR(10);
-- Legacy key of the street of a street frontage (city and street codes, and its district), which the yearly adjustment
-- of values (ReajusteValorRepositoryImpl.loadItensTabelaTestada) reads: the legacy database keeps cidade and logradouro
-- in step with logradouro_idkey, the entity's reference, as its trigger does.
ALTER TABLE IF EXISTS triblogradourotestada ADD COLUMN IF NOT EXISTS cidade BIGINT;
ALTER TABLE IF EXISTS triblogradourotestada ADD COLUMN IF NOT EXISTS bairro BIGINT;
ALTER TABLE IF EXISTS triblogradourotestada ADD COLUMN IF NOT EXISTS logradouro BIGINT;
CREATE OR REPLACE FUNCTION public.f_logradourotestada_logradouro() RETURNS trigger LANGUAGE plpgsql AS '
BEGIN
    SELECT l.cidade, l.logradouro INTO NEW.cidade, NEW.logradouro FROM logradouro l WHERE l.idkey = NEW.logradouro_idkey;
    RETURN NEW;
END';
DO '
BEGIN
    IF to_regclass(''triblogradourotestada'') IS NOT NULL THEN
        DROP TRIGGER IF EXISTS t_logradourotestada_logradouro ON triblogradourotestada;
        CREATE TRIGGER t_logradourotestada_logradouro BEFORE INSERT OR UPDATE ON triblogradourotestada
            FOR EACH ROW EXECUTE FUNCTION public.f_logradourotestada_logradouro();
        UPDATE triblogradourotestada lt SET cidade = l.cidade, logradouro = l.logradouro FROM logradouro l
         WHERE l.idkey = lt.logradouro_idkey AND lt.logradouro IS NULL;
    END IF;
END';
-- The built area of an imóvel's segment (CadastroImobiliarioSegmento, ImobiliarioSegmentoMemoria and their audit
-- tables): their @Column(scale = 15, precision = 4) makes numeric(4,15), which holds no area of 1 m² or more; the column
-- gets precision 15 and scale 4.
DO '
DECLARE
    r RECORD;
BEGIN
    FOR r IN SELECT c.table_name FROM information_schema.columns c
             WHERE c.table_schema = current_schema() AND c.column_name = ''areaconstruida''
               AND c.numeric_precision = 4 AND c.numeric_scale = 15 LOOP
        EXECUTE format(''ALTER TABLE %I ALTER COLUMN areaconstruida TYPE NUMERIC(15,4)'', r.table_name);
    END LOOP;
END';
-- The error of a Pix integration log is the exception's message and stack trace (IntegracaoPixPagoContext and the
-- banks' PixPagoServices), longer than Hibernate's default VARCHAR(255).
ALTER TABLE IF EXISTS integracaopixpagolog ALTER COLUMN erro TYPE TEXT;
-- The files of a bank's payment request (Sicoob's movements, SolicitacaoPagamentoService.insertArquivoSolicitacao):
-- their content, a Base64 zip, is longer than Hibernate's default VARCHAR(255).
ALTER TABLE IF EXISTS tribsolicitacaopagamentoarq ALTER COLUMN conteudoarquivo TYPE TEXT;
-- An outbox event keeps its whole payload and headers (OutboxEntity, written by the Publisher in the transaction of
-- what it tells, e.g. a Branef boleto's payment): their JSON is longer than Hibernate's default VARCHAR(255).
ALTER TABLE IF EXISTS outbox_data_integration_entity ALTER COLUMN payload TYPE TEXT, ALTER COLUMN headers TYPE TEXT;
-- The kinds of message of a payment lot's line (reference data, read-only through /api/tipo-mensagem): one per
-- TipoMensagemEnum, with the situation (ClassificacaoTipoMensagem) a line of that kind takes and what a user may do
-- with it (pay less, grant a discount or a credit, correct the nosso número); the table is the entity's.
DO '
BEGIN
    IF to_regclass(''tribtipomensagem'') IS NOT NULL THEN
        INSERT INTO tribtipomensagem (tipomensagem, descricao, classificacao, inconsistenciabancaria,
               permitecorrecaonossonumero, permiteconcederdesconto, permiteconcedercredito, permitepagoamenor)
        SELECT v.* FROM (VALUES
               (1, ''Não foi possível identificar o Erro.'', ''E'', false, false, false, false, false),
               (2, ''Pago com sucesso'', ''P'', false, false, false, false, false),
               (3, ''Boleto contém débitos pagos'', ''A'', false, false, false, true, false),
               (4, ''Boleto não encontrado'', ''E'', true, true, false, false, false),
               (11, ''Validado com sucesso'', ''V'', false, false, false, false, false),
               (13, ''Importado com sucesso'', ''I'', false, false, false, false, false),
               (17, ''Crédito lançado ao contribuinte'', ''C'', false, false, false, false, false),
               (18, ''Valor pago maior que o valor calculado'', ''E'', false, false, false, true, false),
               (19, ''Valor pago a menor'', ''E'', false, false, true, false, true),
               (20, ''Desconto concedido'', ''D'', false, false, false, false, false),
               (21, ''Pago com desconto concedido'', ''P'', false, false, false, false, false),
               (23, ''Boleto inconsistente'', ''E'', false, false, false, false, false),
               (24, ''Boleto sem valores'', ''E'', false, false, false, false, false),
               (25, ''Crédito concedido'', ''X'', false, false, false, false, false),
               (28, ''Não foi encontrada a guia de recolhimento'', ''E'', false, false, false, false, false),
               (29, ''Não foi encontrada a receita padrão da guia'', ''E'', false, false, false, false, false),
               (36, ''Cadastro mobiliário não encontrado'', ''E'', false, false, false, false, false),
               (37, ''Dívida do SIAFI não definida'', ''E'', false, false, false, false, false),
               (39, ''Ocorrências'', ''O'', true, false, false, false, false),
               (41, ''Validado com valor pago a maior'', ''V'', false, false, false, false, false),
               (42, ''Autorizado pago a menor'', ''V'', false, false, false, false, false),
               (43, ''Desconto concedido automaticamente'', ''D'', false, false, false, false, false),
               (44, ''Usuário não encontrado'', ''E'', false, false, false, false, false),
               (45, ''Valor total da guia da Fintel diferente do valor pago'', ''E'', false, false, false, false, false),
               (46, ''Valores totais da Fintel diferentes'', ''E'', false, false, false, false, false),
               (47, ''Boleto gerado por integração com o sistema de ISS'', ''E'', false, false, false, false, false),
               (48, ''Pago com sucesso contendo débitos pagos'', ''P'', false, false, false, false, false),
               (49, ''Boleto com parcelas já baixadas'', ''E'', false, false, false, false, false))
               AS v (tipomensagem, descricao, classificacao, inconsistenciabancaria, permitecorrecaonossonumero,
                     permiteconcederdesconto, permiteconcedercredito, permitepagoamenor)
         WHERE NOT EXISTS (SELECT 1 FROM tribtipomensagem t WHERE t.tipomensagem = v.tipomensagem);
    END IF;
END';
