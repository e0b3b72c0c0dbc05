-- Debts paid (not reversed) by the payment (:entidade, :exerciciopagamento, :pagamento) that have no open
-- parcela left (situação of a type 'A' of TipoSituacaoParcela: 1, 22, 23, 24). The format placeholder at the
-- end of the WHERE receives an optional filter over TGR (tribguiarecolhimento of the debt), e.g. the ITBI guias.
SELECT DISTINCT deb.iddebito          AS idDebito,
                deb.entidade          AS entidade,
                deb.exercicio         AS exercicio,
                deb.tipocadastro      AS tipoCadastro,
                deb.cadastrogeral     AS cadastroGeral,
                deb.guiarecolhimento  AS divida,
                deb.subdivida         AS subDivida,
                deb.idparcelamento    AS idParcelamento
  FROM tribpagamentobloqueto pb
  JOIN tribpagamentodebito pd
    ON pd.idpagamentobloqueto = pb.idpagamentobloqueto
  JOIN tribdebitoparcelareceita dpr
    ON dpr.iddebitoparcelareceita = pd.iddebitoparcelareceita
  JOIN tribdebito deb
    ON deb.entidade = dpr.entidade
   AND deb.exercicio = dpr.exercicio
   AND deb.tipocadastro = dpr.tipocadastro
   AND deb.cadastrogeral = dpr.cadastrogeral
   AND deb.guiarecolhimento = dpr.guiarecolhimento
   AND deb.subdivida = dpr.subdivida
  JOIN tribguiarecolhimento tgr
    ON tgr.entidade = deb.entidade
   AND tgr.exercicio = deb.exercicio
   AND tgr.guiarecolhimento = deb.guiarecolhimento
 WHERE pb.entidade = :entidade
   AND pb.exerciciopagamento = :exerciciopagamento
   AND pb.pagamento = :pagamento
   AND COALESCE(pd.estorno, FALSE) = FALSE
   AND NOT EXISTS (SELECT 1
                     FROM tribdebitoparcela par
                     JOIN tribsituacaoparcela sp
                       ON sp.situacaoparcela = par.situacaodebito
                    WHERE par.entidade = deb.entidade
                      AND par.exercicio = deb.exercicio
                      AND par.tipocadastro = deb.tipocadastro
                      AND par.cadastrogeral = deb.cadastrogeral
                      AND par.guiarecolhimento = deb.guiarecolhimento
                      AND par.subdivida = deb.subdivida
                      AND sp.tiposituacaoparcela IN (1, 22, 23, 24))
   %s
