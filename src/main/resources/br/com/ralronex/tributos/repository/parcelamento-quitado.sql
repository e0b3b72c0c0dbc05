-- O parcelamento do parâmetro quando todos os seus débitos gerados (tribDebito.idparcelamento) têm parcelas e nenhuma está em
-- aberto (tipo de situação 'A'); sem linha quando ainda há parcela em aberto ou não há parcela.
SELECT tp.idparcelamento AS idParcelamento
  FROM tribparcelamento tp
 WHERE tp.idparcelamento = ?
   AND EXISTS (SELECT 1
                 FROM tribdebito td
                 JOIN tribdebitoparcela tdp
                   ON tdp.entidade = td.entidade
                  AND tdp.exercicio = td.exercicio
                  AND tdp.tipocadastro = td.tipocadastro
                  AND tdp.cadastrogeral = td.cadastrogeral
                  AND tdp.guiarecolhimento = td.guiarecolhimento
                  AND tdp.subdivida = td.subdivida
                WHERE td.idparcelamento = tp.idparcelamento)
   AND NOT EXISTS (SELECT 1
                     FROM tribdebito td
                     JOIN tribdebitoparcela tdp
                       ON tdp.entidade = td.entidade
                      AND tdp.exercicio = td.exercicio
                      AND tdp.tipocadastro = td.tipocadastro
                      AND tdp.cadastrogeral = td.cadastrogeral
                      AND tdp.guiarecolhimento = td.guiarecolhimento
                      AND tdp.subdivida = td.subdivida
                     JOIN tribsituacaoparcela tsp
                       ON tsp.situacaoparcela = tdp.situacaodebito
                     JOIN tribtiposituacaoparcela ttsp
                       ON ttsp.tiposituacaoparcela = tsp.tiposituacaoparcela
                    WHERE td.idparcelamento = tp.idparcelamento
                      AND ttsp.tipo = 'A')
