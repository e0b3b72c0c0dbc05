-- Altera para dataVencimento o vencimento das parcelas em aberto (tipo de situação 'A') de débitos constituídos que
-- atendem ao filtro da alteração de vencimentos (marcador de String.format: condições " AND ..." sobre debitoParcela
-- e tp, o contrato de parcelamento que gerou o débito).
UPDATE tribdebitoparcela debitoParcela
   SET datavencimento = :dataVencimento
 WHERE EXISTS (SELECT 1
                 FROM tribdebito td
                 JOIN tribsituacaoparcela tsp
                   ON tsp.situacaoparcela = debitoParcela.situacaodebito
                 JOIN tribtiposituacaoparcela ttsp
                   ON ttsp.tiposituacaoparcela = tsp.tiposituacaoparcela
                 LEFT JOIN tribparcelamento tp
                   ON tp.idparcelamento = td.idparcelamento
                WHERE td.entidade = debitoParcela.entidade
                  AND td.exercicio = debitoParcela.exercicio
                  AND td.tipocadastro = debitoParcela.tipocadastro
                  AND td.cadastrogeral = debitoParcela.cadastrogeral
                  AND td.guiarecolhimento = debitoParcela.guiarecolhimento
                  AND td.subdivida = debitoParcela.subdivida
                  AND ttsp.tipo = 'A'
                  AND td.constituido = 'S'
                  %s)
