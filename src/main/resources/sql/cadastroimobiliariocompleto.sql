-- Espelho do cadastro imobiliário (dataset CadastroImobiliarioCompleto): dados do cadastro geral e do
-- imobiliário, contribuinte, endereço do imóvel, setor, condomínio, loteamento, situação atual e os valores
-- venais da última avaliação do exercício :exercicio na entidade :entidade.
-- Parâmetros: :tipoCadastro e :cadastroGeral (número do cadastro geral).
SELECT cg.idkey                              AS idcadastro,
       cg.tipocadastro                       AS tipocadastro,
       cg.cadastrogeral                      AS cadastrogeral,
       cg.pessoa                             AS pessoa,
       p.nome                                AS nome,
       p.cnpj_cpf                            AS cnpj_cpf,
       tl.descricao                          AS tipologradouro,
       l.logradouro                          AS codigologradouro,
       l.descricao                           AS logradouro,
       cg.numero                             AS numero,
       cg.complemento                        AS complemento,
       b.descricao                           AS bairro,
       c.descricao                           AS cidade,
       cg.cep                                AS cep,
       cg.enderecocorrespondencia            AS enderecocorrespondencia,
       cg.numerocorrespondencia              AS numerocorrespondencia,
       cg.complementocorrespondencia         AS complementocorrespondencia,
       cg.bairrocorrespondencia              AS bairrocorrespondencia,
       cg.cidadeufcorrespondencia            AS cidadeufcorrespondencia,
       cg.ufcorrespondencia                  AS ufcorrespondencia,
       cg.cepcorrespondencia                 AS cepcorrespondencia,
       cg.datainclusao                       AS datainclusao,
       cg.dataalteracao                      AS dataalteracao,
       cg.englobado                          AS englobado,
       cg.suspensoemissao                    AS suspensoemissao,
       ci.inscricaocadastral                 AS inscricaocadastral,
       ci.inscricaocadastralanterior         AS inscricaocadastralanterior,
       ci.distrito_inscricaocadastral        AS distrito_inscricaocadastral,
       s.setor                               AS setor_inscricaocadastral,
       ci.quadra_inscricaocadastral          AS quadra_inscricaocadastral,
       ci.lote_inscricaocadastral            AS lote_inscricaocadastral,
       ci.unidade_inscricaocadastral         AS unidade_inscricaocadastral,
       ci.distrito_descr                     AS distrito_descr,
       ci.setor_descr                        AS setor_descr,
       ci.quadra_descr                       AS quadra_descr,
       ci.lote_descr                         AS lote_descr,
       ci.unidade_descr                      AS unidade_descr,
       s.descricao                           AS setor,
       cond.condominio                       AS condominio,
       cond.descricao                        AS descricaocondominio,
       lot.loteamento                        AS loteamento,
       lot.descricao                         AS descricaoloteamento,
       ci.arealote                           AS arealote,
       ci.areautillote                       AS areautillote,
       ci.areatotalconstruida                AS areatotalconstruida,
       ci.areaunidadeconstruida              AS areaunidadeconstruida,
       ci.areaprivativa                      AS areaprivativa,
       ci.areacomum                          AS areacomum,
       ci.areatotalinscricao                 AS areatotalinscricao,
       ci.profundidademedia                  AS profundidademedia,
       ci.facequadra                         AS facequadra,
       ci.complementolote                    AS complementolote,
       ci.matricula                          AS matricula,
       ci.cartorio                           AS cartorio,
       ci.livro                              AS livro,
       ci.folha                              AS folha,
       ci.datamatricula                      AS datamatricula,
       ci.tipoimovel                         AS tipoimovel,
       ci.tipolote                           AS tipolote,
       ci.latitude                           AS latitude,
       ci.longitude                          AS longitude,
       sit.situacaoimobiliario               AS situacaoimobiliario,
       si.descricao                          AS descricaosituacao,
       av.exercicio                          AS exercicio,
       av.valorvenalterritorial              AS valorvenalterritorial,
       av.valorvenalpredial                  AS valorvenalpredial,
       COALESCE(av.valorvenalterritorial, 0) + COALESCE(av.valorvenalpredial, 0) AS valorvenal
  FROM tribcadastrogeral cg
  JOIN tribcadastroimobiliario ci
    ON ci.tribcadastrogeral_idkey = cg.idkey
  LEFT JOIN pessoa p
    ON p.pessoa = cg.pessoa
  LEFT JOIN logradouro l
    ON l.idkey = cg.logradouro_idkey
  LEFT JOIN tipologradouro tl
    ON tl.tipologradouro = l.tipologradouro
  LEFT JOIN bairro b
    ON b.idkey = cg.bairro_idkey
  LEFT JOIN cidade c
    ON c.cidade = cg.cidade
  LEFT JOIN tribsetor s
    ON s.idkey = ci.tribsetor_idkey
  LEFT JOIN tribcondominio cond
    ON cond.idkey = ci.tribcondominio_idkey
  LEFT JOIN tribloteamento lot
    ON lot.idkey = ci.tribloteamento_idkey
  LEFT JOIN tribimobiliariosituacao sit
    ON sit.tribcadastrogeral_idkey = cg.idkey
   AND sit.atual = 'S'
  LEFT JOIN tribsituacaoimobiliario si
    ON si.situacaoimobiliario = sit.situacaoimobiliario
  LEFT JOIN LATERAL (SELECT a.exercicio, a.valorvenalterritorial, a.valorvenalpredial
                       FROM tribimobiliarioavaliacao a
                      WHERE a.tribcadastrogeral_idkey = cg.idkey
                        AND a.entidade = :entidade
                        AND a.exercicio = :exercicio
                      ORDER BY a.sequencia DESC
                      LIMIT 1) av
    ON TRUE
 WHERE cg.tipocadastro = :tipoCadastro
   AND cg.cadastrogeral = :cadastroGeral
