-- Whether a payment other than (:entidade, :exercicio, :pagamento) paid the same parcela receita
-- (tribdebitoparcelareceita :idDebitoParcelaTributo) and was not reversed (estorno).
SELECT EXISTS (SELECT 1
                 FROM tribpagamentodebito pd
                 JOIN tribpagamentobloqueto pb
                   ON pb.idpagamentobloqueto = pd.idpagamentobloqueto
                WHERE pd.iddebitoparcelareceita = :idDebitoParcelaTributo
                  AND COALESCE(pd.estorno, FALSE) = FALSE
                  AND NOT (pb.entidade = :entidade
                           AND pb.exerciciopagamento = :exercicio
                           AND pb.pagamento = :pagamento)) AS exist
