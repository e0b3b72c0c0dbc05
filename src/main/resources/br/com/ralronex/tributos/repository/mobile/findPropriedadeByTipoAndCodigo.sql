-- Cadastro (tipo de cadastro = (param), cadastro geral = (param)) with its titular, address, current situação
-- (imobiliário or mobiliário) and, for mobiliário, the alvará data; at most one row.
SELECT ger.tipocadastro                   AS tipocadastro,
       ger.cadastrogeral                  AS cadastrogeral,
       tit.cnpj_cpf                       AS cpfCnpj,
       tit.nome                           AS nome,
       cid.descricao                      AS cidade,
       TRIM(COALESCE(tlg.descricao || ' ', '') || COALESCE(lgr.descricao, '')) AS rua,
       ger.numero                         AS numero,
       ger.complemento                    AS complemento,
       CAST(ger.cep AS VARCHAR(20))       AS cep,
       cid.unidadefederacao               AS estado,
       sit.situacao                       AS situacao,
       sit.descricao                      AS descSituacao,
       'N'                                AS representanteLegal,
       ger.idcadastrogeraliss             AS idCadastroGeralIss,
       mob.numeroalvara                   AS numeroAlvara,
       mob.exercicioalvara                AS exercicioAlvara,
       mob.atividadeprincipal             AS atividadePrincipal,
       mob.observacaoalvara               AS observacaoAlvara,
       mob.dataabertura                   AS dataAbertura,
       mob.datavalidadealvara             AS dataValidadeAlvara,
       mob.dataencerramento               AS dataEncerramento,
       mob.dataultimafiscalizacao         AS dataUltimaFiscalizacao
  FROM tribcadastrogeral ger
  LEFT JOIN pessoa tit
    ON tit.pessoa = ger.pessoa
  LEFT JOIN logradouro lgr
    ON lgr.idkey = ger.logradouro_idkey
  LEFT JOIN tipologradouro tlg
    ON tlg.tipologradouro = lgr.tipologradouro
  LEFT JOIN cidade cid
    ON cid.cidade = ger.cidade
  LEFT JOIN tribcadastromobiliario mob
    ON mob.tribcadastrogeral_idkey = ger.idkey
  LEFT JOIN LATERAL (SELECT s.situacao, s.descricao
                       FROM (SELECT si.situacaoimobiliario AS situacao, tsi.descricao, si.sequencia
                               FROM tribimobiliariosituacao si
                               JOIN tribsituacaoimobiliario tsi
                                 ON tsi.situacaoimobiliario = si.situacaoimobiliario
                              WHERE si.tribcadastrogeral_idkey = ger.idkey
                                AND si.atual = 'S'
                             UNION ALL
                             SELECT sm.situacaomobiliario AS situacao, tsm.descricao, sm.sequencia
                               FROM tribmobiliariosituacao sm
                               JOIN tribsituacaomobiliario tsm
                                 ON tsm.situacaomobiliario = sm.situacaomobiliario
                              WHERE sm.tribcadastrogeral_idkey = ger.idkey
                                AND sm.atual = 'S') s
                      ORDER BY s.sequencia DESC
                      LIMIT 1) sit
    ON TRUE
 WHERE ger.tipocadastro = ?
   AND ger.cadastrogeral = ?
   AND COALESCE(ger.exclusaologica, 'N') = 'N'
