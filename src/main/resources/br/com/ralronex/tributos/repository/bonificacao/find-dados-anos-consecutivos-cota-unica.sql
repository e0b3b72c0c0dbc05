-- One row per exercício before :exercicioAtual, most recent first, back to the first exercício with a debt
-- of the cadastro (:tipoCadastro, :cadastroGeral) in the guias :guiasRecolhimento of entidade :entidade:
--   foiPagoCotaUnica (1/0): the cota única (parcela 0) of such a debt of that year is paid (situação of type
--     2 Pago, 33 Pago Totem or 36 Pago via PIX);
--   pessoaProprietario: the contribuinte of the paid boleto of that cota única, null when none;
--   houveMudancaProprietario (1/0): an owner of the cadastro was acquired during that year.
-- Years without such a debt come back unpaid, so the caller's count stops there. :pessoaAtual is bound by
-- the caller but the comparison with it is made in Java.
SELECT ano.exercicio AS exercicio,
       (SELECT MAX(b.pessoa)
          FROM tribdebitoparcelareceita dpr
          JOIN tribbloquetodebito bd
            ON bd.iddebitoparcelareceita = dpr.iddebitoparcelareceita
          JOIN tribbloqueto b
            ON b.entidade = bd.entidade
           AND b.exerciciobloqueto = bd.exerciciobloqueto
           AND b.bloqueto = bd.bloqueto
         WHERE dpr.entidade = :entidade
           AND dpr.exercicio = ano.exercicio
           AND dpr.tipocadastro = :tipoCadastro
           AND dpr.cadastrogeral = :cadastroGeral
           AND dpr.guiarecolhimento IN (:guiasRecolhimento)
           AND dpr.parcela = 0
           AND COALESCE(b.pago, 'N') = 'S') AS pessoaProprietario,
       CASE WHEN EXISTS (SELECT 1
                           FROM tribcadastrogeral cg
                           JOIN tribproprietario prop
                             ON prop.tribcadastrogeral_idkey = cg.idkey
                          WHERE cg.tipocadastro = :tipoCadastro
                            AND cg.cadastrogeral = :cadastroGeral
                            AND EXTRACT(YEAR FROM prop.dataaquisicao) = ano.exercicio)
            THEN 1 ELSE 0 END AS houveMudancaProprietario,
       CASE WHEN EXISTS (SELECT 1
                           FROM tribdebitoparcela par
                           JOIN tribsituacaoparcela sp
                             ON sp.situacaoparcela = par.situacaodebito
                          WHERE par.entidade = :entidade
                            AND par.exercicio = ano.exercicio
                            AND par.tipocadastro = :tipoCadastro
                            AND par.cadastrogeral = :cadastroGeral
                            AND par.guiarecolhimento IN (:guiasRecolhimento)
                            AND par.parcela = 0
                            AND sp.tiposituacaoparcela IN (2, 33, 36))
            THEN 1 ELSE 0 END AS foiPagoCotaUnica
  FROM (SELECT CAST(generate_series(CAST(:exercicioAtual AS BIGINT) - 1, MIN(td.exercicio), -1) AS BIGINT) AS exercicio
          FROM tribdebito td
         WHERE td.entidade = :entidade
           AND td.tipocadastro = :tipoCadastro
           AND td.cadastrogeral = :cadastroGeral
           AND td.guiarecolhimento IN (:guiasRecolhimento)
           AND td.exercicio < :exercicioAtual) ano
 WHERE ano.exercicio IS NOT NULL
 ORDER BY ano.exercicio DESC
