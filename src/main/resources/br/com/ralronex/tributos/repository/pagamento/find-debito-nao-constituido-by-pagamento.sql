-- Ids of the debts paid (not reversed) by the payment (:entidade, :exerciciopagamento, :pagamento) that are
-- not constituted yet (tribdebito.constituido 'N' or null).
SELECT DISTINCT deb.iddebito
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
 WHERE pb.entidade = :entidade
   AND pb.exerciciopagamento = :exerciciopagamento
   AND pb.pagamento = :pagamento
   AND COALESCE(pd.estorno, FALSE) = FALSE
   AND COALESCE(deb.constituido, 'N') = 'N'
