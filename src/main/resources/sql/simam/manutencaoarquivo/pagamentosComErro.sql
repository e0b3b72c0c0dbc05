-- Detalhe de um registro de Arrecadação por Tipo de Crédito do tipo Pagamento do SIM-AM
-- (tceArrecadacaoTipoCredito, id = :idRegistro): os pagamentos de parcela/receita que o compõem,
-- sejam pagamentos de boleto (tceArrTipoCreditoPagamento), pagamentos reabilitados
-- (tceArrTipoCreditoPagReab) ou pagamentos feitos com crédito do contribuinte
-- (tceArrTipoCreditoPgtoCredito, pelo tribPagamentoCreditoReceita), com a dívida e o tributo pagos.
SELECT d.pagamento,
       d.exercicioPagamento,
       d.tipoCadastro,
       d.cadastroGeral,
       d.exercicioDivida,
       d.divida,
       d.subDivida,
       d.parcela,
       d.tributo,
       d.valor,
       d.idPagamentoCredito
  FROM (SELECT tpb.pagamento                AS pagamento,
               tpb.exerciciopagamento       AS exercicioPagamento,
               tdpr.tipocadastro            AS tipoCadastro,
               tdpr.cadastrogeral           AS cadastroGeral,
               tdpr.exercicio               AS exercicioDivida,
               td.divida                    AS divida,
               tdpr.subdivida               AS subDivida,
               tdpr.parcela                 AS parcela,
               tdpr.receita                 AS tributo,
               tap.valor                    AS valor,
               CAST(NULL AS BIGINT)         AS idPagamentoCredito,
               tdpr.iddebitoparcelareceita  AS ordem
          FROM tcearrtipocreditopagamento tap
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tap.iddebitoparcelareceita
          LEFT JOIN tribdebito td
            ON td.entidade = tdpr.entidade
           AND td.exercicio = tdpr.exercicio
           AND td.tipocadastro = tdpr.tipocadastro
           AND td.cadastrogeral = tdpr.cadastrogeral
           AND td.guiarecolhimento = tdpr.guiarecolhimento
           AND td.subdivida = tdpr.subdivida
          LEFT JOIN tribpagamentobloqueto tpb
            ON tpb.idpagamentobloqueto = tap.idpagamentobloqueto
         WHERE tap.idtcearrtipocredito = :idRegistro
        UNION ALL
        SELECT tpb.pagamento,
               tpb.exerciciopagamento,
               tdpr.tipocadastro,
               tdpr.cadastrogeral,
               tdpr.exercicio,
               td.divida,
               tdpr.subdivida,
               tdpr.parcela,
               tdpr.receita,
               tapr.valor,
               CAST(NULL AS BIGINT),
               tdpr.iddebitoparcelareceita
          FROM tcearrtipocreditopagreab tapr
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tapr.iddebitoparcelareceita
          LEFT JOIN tribdebito td
            ON td.entidade = tdpr.entidade
           AND td.exercicio = tdpr.exercicio
           AND td.tipocadastro = tdpr.tipocadastro
           AND td.cadastrogeral = tdpr.cadastrogeral
           AND td.guiarecolhimento = tdpr.guiarecolhimento
           AND td.subdivida = tdpr.subdivida
          LEFT JOIN tribpagamentobloqueto tpb
            ON tpb.idpagamentobloqueto = tapr.idpagamentobloqueto
         WHERE tapr.idtcearrtipocredito = :idRegistro
        UNION ALL
        SELECT tpb.pagamento,
               tpb.exerciciopagamento,
               tdpr.tipocadastro,
               tdpr.cadastrogeral,
               tdpr.exercicio,
               td.divida,
               tdpr.subdivida,
               tdpr.parcela,
               tdpr.receita,
               tapc.valor,
               tpcr.pagamentocredito,
               tdpr.iddebitoparcelareceita
          FROM tcearrtipocreditopgtocredito tapc
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tapc.iddebitoparcelareceita
          LEFT JOIN tribdebito td
            ON td.entidade = tdpr.entidade
           AND td.exercicio = tdpr.exercicio
           AND td.tipocadastro = tdpr.tipocadastro
           AND td.cadastrogeral = tdpr.cadastrogeral
           AND td.guiarecolhimento = tdpr.guiarecolhimento
           AND td.subdivida = tdpr.subdivida
          LEFT JOIN tribpagamentocreditoreceita tpcr
            ON tpcr.id = tapc.idpagamentocreditorec
          LEFT JOIN tribpagamentobloqueto tpb
            ON tpb.idpagamentobloqueto = tpcr.idpagamentobloqueto
         WHERE tapc.idtcearrtipocredito = :idRegistro) d
 ORDER BY d.exercicioPagamento, d.pagamento, d.ordem, d.idPagamentoCredito
