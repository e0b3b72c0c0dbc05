-- Espelho do cadastro mobiliário (dataset Consulta): dados do cadastro geral e do mobiliário, contribuinte,
-- endereço, categoria, classificação, natureza jurídica, atividade principal e situação atual.
-- Parâmetros: :tipoCadastro e :cadastroGeral (número do cadastro geral).
SELECT cg.idkey                          AS idcadastro,
       cg.tipocadastro                   AS tipocadastro,
       cg.cadastrogeral                  AS cadastrogeral,
       cg.pessoa                         AS pessoa,
       p.nome                            AS nome,
       p.nomefantasia                    AS nomefantasia,
       p.cnpj_cpf                        AS cnpj_cpf,
       p.inscricaoestadual               AS inscricaoestadual,
       tl.descricao                      AS tipologradouro,
       l.logradouro                      AS codigologradouro,
       l.descricao                       AS logradouro,
       cg.numero                         AS numero,
       cg.complemento                    AS complemento,
       b.descricao                       AS bairro,
       c.descricao                       AS cidade,
       cg.cep                            AS cep,
       cg.datainclusao                   AS datainclusao,
       cm.dataabertura                   AS dataabertura,
       cm.dataencerramento               AS dataencerramento,
       cm.numeroregistro                 AS numeroregistro,
       cm.juntacomercial                 AS juntacomercial,
       cm.telefone                       AS telefone,
       cm.areautilizada                  AS areautilizada,
       cm.areaconstruida                 AS areaconstruida,
       cm.qtdefuncionario                AS qtdefuncionario,
       cm.microempresa                   AS microempresa,
       cm.supersimples                   AS supersimples,
       cm.porteempresa                   AS porteempresa,
       cm.numeroalvara                   AS numeroalvara,
       cm.exercicioalvara                AS exercicioalvara,
       cm.dataalvara                     AS dataalvara,
       cm.datavalidadealvara             AS datavalidadealvara,
       cm.tipocadastroimobiliario        AS tipocadastroimobiliario,
       cm.cadastrogeralimobiliario       AS cadastrogeralimobiliario,
       cm.atividadeprincipal             AS atividadeprincipal,
       cat.descricao                     AS categoria,
       cla.descricao                     AS classificacao,
       nj.descricao                      AS naturezajuridica,
       sit.situacaomobiliario            AS situacaomobiliario,
       sm.descricao                      AS descricaosituacao
  FROM tribcadastrogeral cg
  JOIN tribcadastromobiliario cm
    ON cm.tribcadastrogeral_idkey = cg.idkey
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
  LEFT JOIN tribcategoriamobiliario cat
    ON cat.categoriamobiliario = cm.categoriamobiliario
  LEFT JOIN tribclassificacaomobiliario cla
    ON cla.classificacaomobiliario = cm.classificacaomobiliario
  LEFT JOIN tribnaturezajuridica nj
    ON nj.naturezajuridica = cm.idnaturezajuridica
  LEFT JOIN tribmobiliariosituacao sit
    ON sit.tribcadastrogeral_idkey = cg.idkey
   AND sit.atual = 'S'
  LEFT JOIN tribsituacaomobiliario sm
    ON sm.situacaomobiliario = sit.situacaomobiliario
 WHERE cg.tipocadastro = :tipoCadastro
   AND cg.cadastrogeral = :cadastroGeral
