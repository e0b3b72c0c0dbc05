-- Cadastros (not logically excluded) linked to the CPF/CNPJ (param) as the cadastro's pessoa, an owner
-- (tribproprietario) or a legal representative (tribrepresentantelegal, representanteLegal = 'S'), with
-- titular, address, current situação and, for mobiliário, the alvará data. The caller may append
-- " AND ger.tipocadastro = (param) ", so the text ends inside the WHERE clause.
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
       vin.representantelegal             AS representanteLegal,
       ger.idcadastrogeraliss             AS idCadastroGeralIss,
       mob.numeroalvara                   AS numeroAlvara,
       mob.exercicioalvara                AS exercicioAlvara,
       mob.atividadeprincipal             AS atividadePrincipal,
       mob.observacaoalvara               AS observacaoAlvara,
       mob.dataabertura                   AS dataAbertura,
       mob.datavalidadealvara             AS dataValidadeAlvara,
       mob.dataencerramento               AS dataEncerramento,
       mob.dataultimafiscalizacao         AS dataUltimaFiscalizacao
  FROM pessoa pes
  JOIN LATERAL (SELECT u.idcadastro, MAX(u.representante) AS representantelegal
                  FROM (SELECT cg.idkey AS idcadastro, 'N' AS representante
                          FROM tribcadastrogeral cg
                         WHERE cg.pessoa = pes.pessoa
                        UNION ALL
                        SELECT prop.tribcadastrogeral_idkey AS idcadastro, 'N' AS representante
                          FROM tribproprietario prop
                         WHERE prop.pessoa = pes.pessoa
                        UNION ALL
                        SELECT cg.idkey AS idcadastro, 'S' AS representante
                          FROM tribrepresentantelegal rl
                          JOIN tribcadastrogeral cg
                            ON cg.tipocadastro = rl.tipocadastro
                           AND cg.cadastrogeral = rl.cadastrogeral
                         WHERE rl.pessoa = pes.pessoa) u
                 GROUP BY u.idcadastro) vin
    ON TRUE
  JOIN tribcadastrogeral ger
    ON ger.idkey = vin.idcadastro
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
 WHERE pes.cnpj_cpf = ?
   AND COALESCE(ger.exclusaologica, 'N') = 'N'
