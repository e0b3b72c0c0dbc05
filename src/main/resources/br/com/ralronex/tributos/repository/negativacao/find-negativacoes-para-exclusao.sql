-- Negativações to exclude from the credit bureau: situação (param) (REGISTRADA) or (param) (ERRO_EXCLUSAO), in this
-- order, none of whose items still points at an open parcela (situação of a type 'A' of TipoSituacaoParcela:
-- 1, 22, 23, 24), i.e. the negativated debts were settled.
SELECT neg.id AS id
  FROM tribnegativacao neg
 WHERE neg.situacao IN (?, ?)
   AND NOT EXISTS (SELECT 1
                     FROM tribnegativacaoitem item
                     JOIN tribdebitoparcelareceita dpr
                       ON dpr.iddebitoparcelareceita = item.iddebitoparcelareceita
                     JOIN tribdebitoparcela par
                       ON par.entidade = dpr.entidade
                      AND par.exercicio = dpr.exercicio
                      AND par.tipocadastro = dpr.tipocadastro
                      AND par.cadastrogeral = dpr.cadastrogeral
                      AND par.guiarecolhimento = dpr.guiarecolhimento
                      AND par.subdivida = dpr.subdivida
                      AND par.parcela = dpr.parcela
                     JOIN tribsituacaoparcela sp
                       ON sp.situacaoparcela = par.situacaodebito
                    WHERE item.negativacao = neg.id
                      AND sp.tiposituacaoparcela IN (1, 22, 23, 24))
 ORDER BY neg.id
