-- Atualização dos valores finais dos registros SIM-AM do período (:dataInicial a :dataFinal): o
-- valor de cada cabeçalho TCE passa a ser a soma dos valores dos seus itens (débitos, pagamentos,
-- parcelamentos, créditos, reajustes, restituições e, no lançamento e na arrecadação, as retenções
-- contábeis vinculadas). Os lançamentos e inscrições de implantação de saldo (operação 2) são
-- atualizados pelo texto que o código acrescenta em janeiro. Cada UPDATE termina em ponto e vírgula.
UPDATE tceLancCredito h
   SET vllancamento = CAST((SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceDebitoLancCredito i WHERE i.idtcelanccredito = h.idtcelanccredito)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceRestituicaoLancCredito i WHERE i.idtcerestlanccredito = h.idtcelanccredito)
             + (SELECT COALESCE(SUM(COALESCE(rc.valor, 0)), 0) FROM tceRetencaoLancCredito l JOIN tceRetencaoContabil rc ON rc.idretencaocontabil = l.idretencaocontabil WHERE l.idtcelanccredito = h.idtcelanccredito) AS NUMERIC(15, 2))
 WHERE h.dtlancamento BETWEEN :dataInicial AND :dataFinal
   AND COALESCE(h.idtipooperacaocredito, 0) <> 2;
UPDATE tceLancCreditoEst h
   SET vlestorno = CAST((SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceDebitoLancCreditoEst i WHERE i.idtcelanccreditoest = h.idtcelanccreditoest) AS NUMERIC(15, 2))
 WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal;
UPDATE tceAtualizaMoneCred h
   SET vlatualizacao = CAST((SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceAtualizaMoneCredContrib i WHERE i.idtceatualizamonecred = h.idtceatualizamonecred)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceAtualizaMonePagamento i WHERE i.idtceatualizamonecred = h.idtceatualizamonecred)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceAtualizaMonePagamentoReab i WHERE i.idtceatualizamonecred = h.idtceatualizamonecred)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceAtualizaMoneParc i WHERE i.idtceatualizamonecred = h.idtceatualizamonecred)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceAtualizaMoneParcReab i WHERE i.idtceatualizamonecred = h.idtceatualizamonecred)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceAtualizaMoneReajuste i WHERE i.idtceatualizamonecred = h.idtceatualizamonecred) AS NUMERIC(15, 2))
 WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal;
UPDATE tceAtualizaMoneCredEst h
   SET vlestorno = CAST((SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceAtualizaMoneCredContribEst i WHERE i.idtceatualizamonecredest = h.idtceatualizamonecredest)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceAtualizaMonePagamentoEst i WHERE i.idtceatualizamonecredest = h.idtceatualizamonecredest)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceAtualizaMoneParcEst i WHERE i.idtceatualizamonecredest = h.idtceatualizamonecredest)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceAtualizaMoneReajusteEst i WHERE i.idtceatualizamonecredest = h.idtceatualizamonecredest) AS NUMERIC(15, 2))
 WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal;
UPDATE tceDeducaoCredito h
   SET vldeducao = CAST((SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceDeducaoCancelamento i WHERE i.idtcededucaocredito = h.idtcededucaocredito)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceDeducaoCreditoCredito i WHERE i.idtcededucaocredito = h.idtcededucaocredito)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceDeducaoIsencao i WHERE i.idtcededucaocredito = h.idtcededucaocredito)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceDeducaoPagamento i WHERE i.idtcededucaocredito = h.idtcededucaocredito)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceDeducaoPagamentoReab i WHERE i.idtcededucaocredito = h.idtcededucaocredito)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceDeducaoParc i WHERE i.idtcededucaocredito = h.idtcededucaocredito)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceDeducaoParcReabilita i WHERE i.idtcededucaocredito = h.idtcededucaocredito) AS NUMERIC(15, 2))
 WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal;
UPDATE tceDeducaoCreditoEst h
   SET vlestorno = CAST((SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceDeducaoCancelamentoEst i WHERE i.idtcededucaocreditoest = h.idtcededucaocreditoest)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceDeducaoCreditoCreditoEst i WHERE i.idtcededucaocreditoest = h.idtcededucaocreditoest)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceDeducaoPagamentoEst i WHERE i.idtcededucaocreditoest = h.idtcededucaocreditoest)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceDeducaoParcelamentoEst i WHERE i.idtcededucaocreditoest = h.idtcededucaocreditoest) AS NUMERIC(15, 2))
 WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal;
UPDATE tceInscCreditoDA h
   SET vlinscricao = CAST((SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceDebitoInscCreditoDA i WHERE i.idtceinsccreditoda = h.idtceinsccreditoda)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceRestituicaoDA i WHERE i.idtcerestda = h.idtceinsccreditoda) AS NUMERIC(15, 2))
 WHERE h.dtinscricao BETWEEN :dataInicial AND :dataFinal
   AND COALESCE(h.idtipooperacaocredito, 0) <> 2;
UPDATE tceInscCreditoDAEst h
   SET vlestorno = CAST((SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceDebitoInscCreditoDAEst i WHERE i.idtceinsccreditodaest = h.idtceinsccreditodaest) AS NUMERIC(15, 2))
 WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal;
UPDATE tceAtualizaMoneCredDA h
   SET vlatualizacao = CAST((SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceAtualizaMoneCredCredDA i WHERE i.idtceatualizamonecredda = h.idtceatualizamonecredda)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceAtualizaMonePagamentoDA i WHERE i.idtceatualizamonecredda = h.idtceatualizamonecredda)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceAtualizaMonePagamentoReabDA i WHERE i.idtceatualizamonecredda = h.idtceatualizamonecredda)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceAtualizaMoneParcDA i WHERE i.idtceatualizamonecredda = h.idtceatualizamonecredda)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceAtualizaMoneParcReabDA i WHERE i.idtceatualizamonecredda = h.idtceatualizamonecredda)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceAtualizaMoneReajusteDA i WHERE i.idtceatualizamonecredda = h.idtceatualizamonecredda) AS NUMERIC(15, 2))
 WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal;
UPDATE tceAtualizaMoneCredDAEst h
   SET vlestorno = CAST((SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceAtualizaMoneApropriacaoDAEst i WHERE i.idtceatualizamonecreddaest = h.idtceatualizamonecreddaest)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceAtualizaMoneCredCredDAEst i WHERE i.idtceatualizamonecreddaest = h.idtceatualizamonecreddaest)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceAtualizaMonePagamentoDAEst i WHERE i.idtceatualizamonecreddaest = h.idtceatualizamonecreddaest)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceAtualizaMoneParcDAEst i WHERE i.idtceatualizamonecreddaest = h.idtceatualizamonecreddaest)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceAtualizaMoneReajusteDAEst i WHERE i.idtceatualizamonecreddaest = h.idtceatualizamonecreddaest) AS NUMERIC(15, 2))
 WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal;
UPDATE tceDeducaoCreditoDA h
   SET vldeducao = CAST((SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceDeducaoCancelamentoDA i WHERE i.idtcededucaocreditoda = h.idtcededucaocreditoda)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceDeducaoCreditoCreditoDA i WHERE i.idtcededucaocreditoda = h.idtcededucaocreditoda)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceDeducaoPagamentoDA i WHERE i.idtcededucaocreditoda = h.idtcededucaocreditoda)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceDeducaoPagamentoReabDA i WHERE i.idtcededucaocreditoda = h.idtcededucaocreditoda)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceDeducaoParcDA i WHERE i.idtcededucaocreditoda = h.idtcededucaocreditoda)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceDeducaoParcReabilitaDA i WHERE i.idtcededucaocreditoda = h.idtcededucaocreditoda) AS NUMERIC(15, 2))
 WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal;
UPDATE tceDeducaoCreditoDAEst h
   SET vlestorno = CAST((SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceDeducaoCancelamentoDAEst i WHERE i.idtcededucaocreditodaest = h.idtcededucaocreditodaest)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceDeducaoCreditoCreditoDAEst i WHERE i.idtcededucaocreditodaest = h.idtcededucaocreditodaest)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceDeducaoPagamentoDAEst i WHERE i.idtcededucaocreditodaest = h.idtcededucaocreditodaest)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceDeducaoParcDAEst i WHERE i.idtcededucaocreditodaest = h.idtcededucaocreditodaest) AS NUMERIC(15, 2))
 WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal;
UPDATE tceArrecadacaoTipoCredito h
   SET vlarrecadacao = CAST((SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceArrTipoCreditoCredContrib i WHERE i.idtcearrtipocredito = h.idtcearrtipocredito)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceArrTipoCreditoDevolucao i WHERE i.idtcearrtipocredito = h.idtcearrtipocredito)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceArrTipoCreditoPagamento i WHERE i.idtcearrtipocredito = h.idtcearrtipocredito)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceArrTipoCreditoPagReab i WHERE i.idtcearrtipocredito = h.idtcearrtipocredito)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceArrTipoCreditoPgtoCredito i WHERE i.idtcearrtipocredito = h.idtcearrtipocredito)
             + (SELECT COALESCE(SUM(COALESCE(rc.valor, 0)), 0) FROM tceArrTipoCreditoRetencao l JOIN tceRetencaoContabil rc ON rc.idretencaocontabil = l.idretencaocontabil WHERE l.idtcearrtipocredito = h.idtcearrtipocredito) AS NUMERIC(15, 2))
 WHERE h.nrano * 100 + h.nrmes
       BETWEEN EXTRACT(YEAR FROM CAST(:dataInicial AS DATE)) * 100 + EXTRACT(MONTH FROM CAST(:dataInicial AS DATE))
           AND EXTRACT(YEAR FROM CAST(:dataFinal AS DATE)) * 100 + EXTRACT(MONTH FROM CAST(:dataFinal AS DATE));
UPDATE tceArrecadacaoTipoCreditoEst h
   SET vlestorno = CAST((SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceArrTipoCreditoCredContribEst i WHERE i.idtcearrtipocreditoest = h.idtcearrtipocreditoest)
             + (SELECT COALESCE(SUM(COALESCE(i.valor, 0)), 0) FROM tceArrTipoCreditoPagamentoEst i WHERE i.idtcearrtipocreditoest = h.idtcearrtipocreditoest)
             + (SELECT COALESCE(SUM(COALESCE(rc.valortotalestorno, 0)), 0) FROM tceArrTipoCreditoRetencaoEst l JOIN tceRetencaoContabil rc ON rc.idretencaocontabil = l.idretencaocontabil WHERE l.idtcearrtipocreditoest = h.idtcearrtipocreditoest) AS NUMERIC(15, 2))
 WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal;
