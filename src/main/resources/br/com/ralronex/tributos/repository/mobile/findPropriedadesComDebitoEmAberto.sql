-- Cadastros linked to the CPF/CNPJ :cnpjcpf (as the cadastro's pessoa, an owner or a legal representative)
-- that have an open parcela (situação of a type 'A' of TipoSituacaoParcela: 1, 22, 23, 24) of a constituted
-- debt of entidade :entidade and exercício :exercicio; possuiCotaUnica tells whether the cota única
-- (parcela 0) of such a debt is still open and due on or after :dataVencimento.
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
       EXISTS (SELECT 1
                 FROM tribdebito deb
                 JOIN tribdebitoparcela par
                   ON par.entidade = deb.entidade
                  AND par.exercicio = deb.exercicio
                  AND par.tipocadastro = deb.tipocadastro
                  AND par.cadastrogeral = deb.cadastrogeral
                  AND par.guiarecolhimento = deb.guiarecolhimento
                  AND par.subdivida = deb.subdivida
                 JOIN tribsituacaoparcela sp
                   ON sp.situacaoparcela = par.situacaodebito
                WHERE deb.tipocadastro = ger.tipocadastro
                  AND deb.cadastrogeral = ger.cadastrogeral
                  AND deb.entidade = :entidade
                  AND deb.exercicio = :exercicio
                  AND deb.constituido = 'S'
                  AND sp.tiposituacaoparcela IN (1, 22, 23, 24)
                  AND par.parcela = 0
                  AND par.datavencimento >= :dataVencimento) AS possuiCotaUnica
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
 WHERE pes.cnpj_cpf = :cnpjcpf
   AND COALESCE(ger.exclusaologica, 'N') = 'N'
   AND EXISTS (SELECT 1
                 FROM tribdebito deb
                 JOIN tribdebitoparcela par
                   ON par.entidade = deb.entidade
                  AND par.exercicio = deb.exercicio
                  AND par.tipocadastro = deb.tipocadastro
                  AND par.cadastrogeral = deb.cadastrogeral
                  AND par.guiarecolhimento = deb.guiarecolhimento
                  AND par.subdivida = deb.subdivida
                 JOIN tribsituacaoparcela sp
                   ON sp.situacaoparcela = par.situacaodebito
                WHERE deb.tipocadastro = ger.tipocadastro
                  AND deb.cadastrogeral = ger.cadastrogeral
                  AND deb.entidade = :entidade
                  AND deb.exercicio = :exercicio
                  AND deb.constituido = 'S'
                  AND sp.tiposituacaoparcela IN (1, 22, 23, 24))
 ORDER BY ger.tipocadastro, ger.cadastrogeral
