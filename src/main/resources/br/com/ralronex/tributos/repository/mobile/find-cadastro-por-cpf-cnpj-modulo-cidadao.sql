-- Cadastros (not logically excluded) of the CPF/CNPJ :cpfcnpj, as the cadastro's pessoa or an owner, for
-- the citizen module: titular, address, whether there are open parcelas of constituted debts
-- (VERIFICADEBITO.EXISTEDEBITO), whether one of them is overdue (VERIFICAVENCIDO.DEBITOVENCIDO 1/0) and
-- whether a carne was issued (VERIFICACARNE.EXISTECARNE). The caller puts its filter (" and ..." over
-- these aliases) at the placeholder at the end, wraps the text in a COUNT, and appends ORDER BY over the
-- DTO property names and the pagination. Open means a situacao of a type 'A' of TipoSituacaoParcela.
SELECT ger.tipocadastro                                        AS tipoCadastro,
       CASE ger.tipocadastro
            WHEN 1 THEN 'Imobiliário'
            WHEN 2 THEN 'Mobiliário'
            WHEN 3 THEN 'Rural'
            WHEN 4 THEN 'Cemitério'
            WHEN 5 THEN 'Água / Esgoto'
            WHEN 9 THEN 'Avulso'
       END                                                     AS descricaoTipoCadastro,
       ger.cadastrogeral                                       AS cadastroGeral,
       (verificadebito.existedebito IS NOT NULL)               AS existeDebito,
       (verificacarne.existecarne IS NOT NULL)                 AS existeCarne,
       (COALESCE(verificavencido.debitovencido, 0) = 1)        AS debitoVencido,
       tit.nome                                                AS nome,
       tit.cnpj_cpf                                            AS cpfCnpj,
       TRIM(COALESCE(tlg.descricao || ' ', '') || COALESCE(lgr.descricao, '')
            || COALESCE(', ' || ger.numero, '')
            || COALESCE(' - ' || ger.complemento, '')
            || COALESCE(' - ' || bai.descricao, '')
            || COALESCE(' - ' || cid.descricao, '')
            || COALESCE('/' || cid.unidadefederacao, ''))      AS endereco,
       CASE
            WHEN verificadebito.existedebito IS NULL THEN 'Sem débito'
            WHEN verificavencido.debitovencido = 1 THEN 'Vencido'
            ELSE 'Não vencido'
       END                                                     AS situacaoDebito
  FROM pessoa pes
  JOIN LATERAL (SELECT DISTINCT u.idcadastro
                  FROM (SELECT cg.idkey AS idcadastro
                          FROM tribcadastrogeral cg
                         WHERE cg.pessoa = pes.pessoa
                        UNION ALL
                        SELECT prop.tribcadastrogeral_idkey AS idcadastro
                          FROM tribproprietario prop
                         WHERE prop.pessoa = pes.pessoa) u) vin
    ON TRUE
  JOIN tribcadastrogeral ger
    ON ger.idkey = vin.idcadastro
  LEFT JOIN pessoa tit
    ON tit.pessoa = ger.pessoa
  LEFT JOIN logradouro lgr
    ON lgr.idkey = ger.logradouro_idkey
  LEFT JOIN tipologradouro tlg
    ON tlg.tipologradouro = lgr.tipologradouro
  LEFT JOIN bairro bai
    ON bai.idkey = ger.bairro_idkey
  LEFT JOIN cidade cid
    ON cid.cidade = ger.cidade
  LEFT JOIN LATERAL (SELECT MAX(CASE WHEN par.datavencimento < CURRENT_DATE THEN 1 ELSE 0 END) AS debitovencido,
                            COUNT(*) AS parcelas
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
                        AND deb.constituido = 'S'
                        AND sp.tiposituacaoparcela IN (1, 22, 23, 24)) verificavencido
    ON TRUE
  LEFT JOIN LATERAL (SELECT 1 AS existedebito
                      WHERE verificavencido.parcelas > 0) verificadebito
    ON TRUE
  LEFT JOIN LATERAL (SELECT 1 AS existecarne
                       FROM tribcarne carne
                      WHERE carne.tipocadastro = ger.tipocadastro
                        AND carne.cadastrogeral = ger.cadastrogeral
                      LIMIT 1) verificacarne
    ON TRUE
 WHERE pes.cnpj_cpf = :cpfcnpj
   AND COALESCE(ger.exclusaologica, 'N') = 'N'
   %s
