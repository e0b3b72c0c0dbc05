-- Parcelas pagas (tipo de situação Pago, Pago Totem, Pago por Estorno de Reparcelamento, Pago por Pagamento
-- Negociado ou Pago via Pix) dos débitos do parcelamento estornado pelo estorno id (iddebitoorigem de
-- tribEstornoParcelamentoDebito), com o valor lançado, o valor pago e a data do pagamento.
SELECT td.iddebito                          AS idDebito,
       tdp.parcela                          AS parcela,
       tdp.datavencimento                   AS dataVencimento,
       (SELECT MAX(tp.datapagamento)
          FROM tribdebitoparcelareceita r
          JOIN tribpagamentodebito tpd
            ON tpd.iddebitoparcelareceita = r.iddebitoparcelareceita
          JOIN tribpagamentobloqueto tpb
            ON tpb.idpagamentobloqueto = tpd.idpagamentobloqueto
          JOIN tribpagamento tp
            ON tp.entidade = tpb.entidade
           AND tp.exerciciopagamento = tpb.exerciciopagamento
           AND tp.pagamento = tpb.pagamento
         WHERE r.entidade = tdp.entidade AND r.exercicio = tdp.exercicio
           AND r.tipocadastro = tdp.tipocadastro AND r.cadastrogeral = tdp.cadastrogeral
           AND r.guiarecolhimento = tdp.guiarecolhimento AND r.subdivida = tdp.subdivida
           AND r.parcela = tdp.parcela
           AND tpd.dataestorno IS NULL)     AS dataPagamento,
       COALESCE((SELECT SUM(r.valor)
                   FROM tribdebitoparcelareceita r
                  WHERE r.entidade = tdp.entidade AND r.exercicio = tdp.exercicio
                    AND r.tipocadastro = tdp.tipocadastro AND r.cadastrogeral = tdp.cadastrogeral
                    AND r.guiarecolhimento = tdp.guiarecolhimento AND r.subdivida = tdp.subdivida
                    AND r.parcela = tdp.parcela), 0) AS valor,
       COALESCE((SELECT SUM(tpd.valorpago)
                   FROM tribdebitoparcelareceita r
                   JOIN tribpagamentodebito tpd
                     ON tpd.iddebitoparcelareceita = r.iddebitoparcelareceita
                  WHERE r.entidade = tdp.entidade AND r.exercicio = tdp.exercicio
                    AND r.tipocadastro = tdp.tipocadastro AND r.cadastrogeral = tdp.cadastrogeral
                    AND r.guiarecolhimento = tdp.guiarecolhimento AND r.subdivida = tdp.subdivida
                    AND r.parcela = tdp.parcela
                    AND tpd.dataestorno IS NULL), 0) AS valorPago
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
 WHERE td.iddebito IN (SELECT DISTINCT epd.iddebitoorigem
                         FROM tribestornoparcelamentodebito epd
                        WHERE epd.idestornoparcelamento = :id)
   AND tsp.tiposituacaoparcela IN (2, 33, 34, 35, 36)
 ORDER BY td.iddebito, tdp.parcela
