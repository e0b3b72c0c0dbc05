
/* Condicao HAVING da consulta de parcelas em aberto do lote de boletos: deixa de fora a parcela que ja tem boleto
   valido (nao cancelado nem pago) com o mesmo vencimento ligado a suas receitas. */
HAVING NOT EXISTS (SELECT 1
                     FROM TRIBBLOQUETODEBITO BD
                    INNER JOIN TRIBBLOQUETO B
                       ON B.ENTIDADE = BD.ENTIDADE
                      AND B.EXERCICIOBLOQUETO = BD.EXERCICIOBLOQUETO
                      AND B.BLOQUETO = BD.BLOQUETO
                    INNER JOIN TRIBDEBITOPARCELARECEITA R
                       ON R.IDDEBITOPARCELARECEITA = BD.IDDEBITOPARCELARECEITA
                    WHERE R.ENTIDADE = TRIBDEBITOPARCELA.ENTIDADE
                      AND R.EXERCICIO = TRIBDEBITOPARCELA.EXERCICIO
                      AND R.TIPOCADASTRO = TRIBDEBITOPARCELA.TIPOCADASTRO
                      AND R.CADASTROGERAL = TRIBDEBITOPARCELA.CADASTROGERAL
                      AND R.GUIARECOLHIMENTO = TRIBDEBITOPARCELA.GUIARECOLHIMENTO
                      AND R.SUBDIVIDA = TRIBDEBITOPARCELA.SUBDIVIDA
                      AND R.PARCELA = TRIBDEBITOPARCELA.PARCELA
                      AND B.DATAVENCIMENTO = TRIBDEBITOPARCELA.DATAVENCIMENTO
                      AND COALESCE(B.CANCELADO, 'N') = 'N'
                      AND COALESCE(B.PAGO, 'N') = 'N')
