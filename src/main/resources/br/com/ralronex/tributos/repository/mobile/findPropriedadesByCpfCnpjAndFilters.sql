-- Page of cadastros (not logically excluded) linked to a CPF/CNPJ as the cadastro's pessoa, an owner
-- or a legal representative (representanteLegal = 'S'), with the mobiliário's empresa (pessoaempresa).
-- The caller replaces the FILTROS placeholder with the search conditions over ger.tipocadastro/ger.cadastrogeral
-- followed by "and pes.cnpj_cpf = :cpfCnpj", wraps the text in a COUNT and appends LIMIT/OFFSET.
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
       mob.dataultimafiscalizacao         AS dataUltimaFiscalizacao,
       emp.nome                           AS empresaNome,
       emp.cnpj_cpf                       AS empresaCnpj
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
  LEFT JOIN pessoa emp
    ON emp.pessoa = mob.pessoaempresa
 WHERE COALESCE(ger.exclusaologica, 'N') = 'N'
 $[FILTROS]
 ORDER BY ger.tipocadastro, ger.cadastrogeral
