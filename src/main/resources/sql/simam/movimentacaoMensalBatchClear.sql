-- Limpeza da movimentação mensal do SIM-AM: apaga os registros gerados para o período (cabeçalhos
-- TCE e seus itens, os itens antes dos cabeçalhos). Os registros datados entram pela data do
-- registro entre :dataInicial e :dataFinal (o código estende um janeiro ao ano todo); a Arrecadação
-- por Tipo de Crédito, que não tem data, pelo ano :ano e meses :meses. Os lançamentos e inscrições de
-- implantação de saldo (operação 2) ficam para movimentacaoMensalImplantacaoSaldoBatchClear.sql, que
-- o código acrescenta a este texto nos períodos de janeiro. Roda como um só comando: cada DELETE
-- termina em ponto e vírgula.
DELETE FROM tceDebitoLancCredito
 WHERE idtcelanccredito IN (SELECT t.idtcelanccredito FROM tceLancCredito t
                  WHERE t.dtlancamento BETWEEN :dataInicial AND :dataFinal AND COALESCE(t.idtipooperacaocredito, 0) <> 2);
DELETE FROM tceRestituicaoLancCredito
 WHERE idtcerestlanccredito IN (SELECT t.idtcelanccredito FROM tceLancCredito t
                  WHERE t.dtlancamento BETWEEN :dataInicial AND :dataFinal AND COALESCE(t.idtipooperacaocredito, 0) <> 2);
DELETE FROM tceRetencaoLancCredito
 WHERE idtcelanccredito IN (SELECT t.idtcelanccredito FROM tceLancCredito t
                  WHERE t.dtlancamento BETWEEN :dataInicial AND :dataFinal AND COALESCE(t.idtipooperacaocredito, 0) <> 2);
DELETE FROM tceLancCredito t
 WHERE t.dtlancamento BETWEEN :dataInicial AND :dataFinal AND COALESCE(t.idtipooperacaocredito, 0) <> 2;
DELETE FROM tceDebitoLancCreditoEst
 WHERE idtcelanccreditoest IN (SELECT t.idtcelanccreditoest FROM tceLancCreditoEst t
                  WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceLancCreditoEst t
 WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal;
DELETE FROM tceAtualizaMoneCredContrib
 WHERE idtceatualizamonecred IN (SELECT t.idtceatualizamonecred FROM tceAtualizaMoneCred t
                  WHERE t.dtatualizacao BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceAtualizaMonePagamento
 WHERE idtceatualizamonecred IN (SELECT t.idtceatualizamonecred FROM tceAtualizaMoneCred t
                  WHERE t.dtatualizacao BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceAtualizaMonePagamentoReab
 WHERE idtceatualizamonecred IN (SELECT t.idtceatualizamonecred FROM tceAtualizaMoneCred t
                  WHERE t.dtatualizacao BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceAtualizaMoneParc
 WHERE idtceatualizamonecred IN (SELECT t.idtceatualizamonecred FROM tceAtualizaMoneCred t
                  WHERE t.dtatualizacao BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceAtualizaMoneParcReab
 WHERE idtceatualizamonecred IN (SELECT t.idtceatualizamonecred FROM tceAtualizaMoneCred t
                  WHERE t.dtatualizacao BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceAtualizaMoneReajuste
 WHERE idtceatualizamonecred IN (SELECT t.idtceatualizamonecred FROM tceAtualizaMoneCred t
                  WHERE t.dtatualizacao BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceAtualizaMoneCred t
 WHERE t.dtatualizacao BETWEEN :dataInicial AND :dataFinal;
DELETE FROM tceAtualizaMoneCredContribEst
 WHERE idtceatualizamonecredest IN (SELECT t.idtceatualizamonecredest FROM tceAtualizaMoneCredEst t
                  WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceAtualizaMonePagamentoEst
 WHERE idtceatualizamonecredest IN (SELECT t.idtceatualizamonecredest FROM tceAtualizaMoneCredEst t
                  WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceAtualizaMoneParcEst
 WHERE idtceatualizamonecredest IN (SELECT t.idtceatualizamonecredest FROM tceAtualizaMoneCredEst t
                  WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceAtualizaMoneReajusteEst
 WHERE idtceatualizamonecredest IN (SELECT t.idtceatualizamonecredest FROM tceAtualizaMoneCredEst t
                  WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceAtualizaMoneCredEst t
 WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal;
DELETE FROM tceDeducaoCancelamento
 WHERE idtcededucaocredito IN (SELECT t.idtcededucaocredito FROM tceDeducaoCredito t
                  WHERE t.dtdeducao BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceDeducaoCreditoCredito
 WHERE idtcededucaocredito IN (SELECT t.idtcededucaocredito FROM tceDeducaoCredito t
                  WHERE t.dtdeducao BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceDeducaoIsencao
 WHERE idtcededucaocredito IN (SELECT t.idtcededucaocredito FROM tceDeducaoCredito t
                  WHERE t.dtdeducao BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceDeducaoPagamento
 WHERE idtcededucaocredito IN (SELECT t.idtcededucaocredito FROM tceDeducaoCredito t
                  WHERE t.dtdeducao BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceDeducaoPagamentoReab
 WHERE idtcededucaocredito IN (SELECT t.idtcededucaocredito FROM tceDeducaoCredito t
                  WHERE t.dtdeducao BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceDeducaoParc
 WHERE idtcededucaocredito IN (SELECT t.idtcededucaocredito FROM tceDeducaoCredito t
                  WHERE t.dtdeducao BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceDeducaoParcReabilita
 WHERE idtcededucaocredito IN (SELECT t.idtcededucaocredito FROM tceDeducaoCredito t
                  WHERE t.dtdeducao BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceDeducaoCredito t
 WHERE t.dtdeducao BETWEEN :dataInicial AND :dataFinal;
DELETE FROM tceDeducaoCancelamentoEst
 WHERE idtcededucaocreditoest IN (SELECT t.idtcededucaocreditoest FROM tceDeducaoCreditoEst t
                  WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceDeducaoCreditoCreditoEst
 WHERE idtcededucaocreditoest IN (SELECT t.idtcededucaocreditoest FROM tceDeducaoCreditoEst t
                  WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceDeducaoPagamentoEst
 WHERE idtcededucaocreditoest IN (SELECT t.idtcededucaocreditoest FROM tceDeducaoCreditoEst t
                  WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceDeducaoParcelamentoEst
 WHERE idtcededucaocreditoest IN (SELECT t.idtcededucaocreditoest FROM tceDeducaoCreditoEst t
                  WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceDeducaoCreditoEst t
 WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal;
DELETE FROM tceDebitoInscCreditoDA
 WHERE idtceinsccreditoda IN (SELECT t.idtceinsccreditoda FROM tceInscCreditoDA t
                  WHERE t.dtinscricao BETWEEN :dataInicial AND :dataFinal AND COALESCE(t.idtipooperacaocredito, 0) <> 2);
DELETE FROM tceRestituicaoDA
 WHERE idtcerestda IN (SELECT t.idtceinsccreditoda FROM tceInscCreditoDA t
                  WHERE t.dtinscricao BETWEEN :dataInicial AND :dataFinal AND COALESCE(t.idtipooperacaocredito, 0) <> 2);
DELETE FROM tceInscCreditoDA t
 WHERE t.dtinscricao BETWEEN :dataInicial AND :dataFinal AND COALESCE(t.idtipooperacaocredito, 0) <> 2;
DELETE FROM tceDebitoInscCreditoDAEst
 WHERE idtceinsccreditodaest IN (SELECT t.idtceinsccreditodaest FROM tceInscCreditoDAEst t
                  WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceInscCreditoDAEst t
 WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal;
DELETE FROM tceAtualizaMoneCredCredDA
 WHERE idtceatualizamonecredda IN (SELECT t.idtceatualizamonecredda FROM tceAtualizaMoneCredDA t
                  WHERE t.dtatualizacao BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceAtualizaMonePagamentoDA
 WHERE idtceatualizamonecredda IN (SELECT t.idtceatualizamonecredda FROM tceAtualizaMoneCredDA t
                  WHERE t.dtatualizacao BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceAtualizaMonePagamentoReabDA
 WHERE idtceatualizamonecredda IN (SELECT t.idtceatualizamonecredda FROM tceAtualizaMoneCredDA t
                  WHERE t.dtatualizacao BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceAtualizaMoneParcDA
 WHERE idtceatualizamonecredda IN (SELECT t.idtceatualizamonecredda FROM tceAtualizaMoneCredDA t
                  WHERE t.dtatualizacao BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceAtualizaMoneParcReabDA
 WHERE idtceatualizamonecredda IN (SELECT t.idtceatualizamonecredda FROM tceAtualizaMoneCredDA t
                  WHERE t.dtatualizacao BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceAtualizaMoneReajusteDA
 WHERE idtceatualizamonecredda IN (SELECT t.idtceatualizamonecredda FROM tceAtualizaMoneCredDA t
                  WHERE t.dtatualizacao BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceAtualizaMoneCredDA t
 WHERE t.dtatualizacao BETWEEN :dataInicial AND :dataFinal;
DELETE FROM tceAtualizaMoneApropriacaoDAEst
 WHERE idtceatualizamonecreddaest IN (SELECT t.idtceatualizamonecreddaest FROM tceAtualizaMoneCredDAEst t
                  WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceAtualizaMoneCredCredDAEst
 WHERE idtceatualizamonecreddaest IN (SELECT t.idtceatualizamonecreddaest FROM tceAtualizaMoneCredDAEst t
                  WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceAtualizaMonePagamentoDAEst
 WHERE idtceatualizamonecreddaest IN (SELECT t.idtceatualizamonecreddaest FROM tceAtualizaMoneCredDAEst t
                  WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceAtualizaMoneParcDAEst
 WHERE idtceatualizamonecreddaest IN (SELECT t.idtceatualizamonecreddaest FROM tceAtualizaMoneCredDAEst t
                  WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceAtualizaMoneReajusteDAEst
 WHERE idtceatualizamonecreddaest IN (SELECT t.idtceatualizamonecreddaest FROM tceAtualizaMoneCredDAEst t
                  WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceAtualizaMoneCredDAEst t
 WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal;
DELETE FROM tceDeducaoCancelamentoDA
 WHERE idtcededucaocreditoda IN (SELECT t.idtcededucaocreditoda FROM tceDeducaoCreditoDA t
                  WHERE t.dtdeducao BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceDeducaoCreditoCreditoDA
 WHERE idtcededucaocreditoda IN (SELECT t.idtcededucaocreditoda FROM tceDeducaoCreditoDA t
                  WHERE t.dtdeducao BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceDeducaoPagamentoDA
 WHERE idtcededucaocreditoda IN (SELECT t.idtcededucaocreditoda FROM tceDeducaoCreditoDA t
                  WHERE t.dtdeducao BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceDeducaoPagamentoReabDA
 WHERE idtcededucaocreditoda IN (SELECT t.idtcededucaocreditoda FROM tceDeducaoCreditoDA t
                  WHERE t.dtdeducao BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceDeducaoParcDA
 WHERE idtcededucaocreditoda IN (SELECT t.idtcededucaocreditoda FROM tceDeducaoCreditoDA t
                  WHERE t.dtdeducao BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceDeducaoParcReabilitaDA
 WHERE idtcededucaocreditoda IN (SELECT t.idtcededucaocreditoda FROM tceDeducaoCreditoDA t
                  WHERE t.dtdeducao BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceDeducaoCreditoDA t
 WHERE t.dtdeducao BETWEEN :dataInicial AND :dataFinal;
DELETE FROM tceDeducaoCancelamentoDAEst
 WHERE idtcededucaocreditodaest IN (SELECT t.idtcededucaocreditodaest FROM tceDeducaoCreditoDAEst t
                  WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceDeducaoCreditoCreditoDAEst
 WHERE idtcededucaocreditodaest IN (SELECT t.idtcededucaocreditodaest FROM tceDeducaoCreditoDAEst t
                  WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceDeducaoPagamentoDAEst
 WHERE idtcededucaocreditodaest IN (SELECT t.idtcededucaocreditodaest FROM tceDeducaoCreditoDAEst t
                  WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceDeducaoParcDAEst
 WHERE idtcededucaocreditodaest IN (SELECT t.idtcededucaocreditodaest FROM tceDeducaoCreditoDAEst t
                  WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceDeducaoCreditoDAEst t
 WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal;
DELETE FROM tceArrTipoCreditoCredContrib
 WHERE idtcearrtipocredito IN (SELECT t.idtcearrtipocredito FROM tceArrecadacaoTipoCredito t
                  WHERE t.nrano = :ano AND t.nrmes IN (:meses));
DELETE FROM tceArrTipoCreditoDevolucao
 WHERE idtcearrtipocredito IN (SELECT t.idtcearrtipocredito FROM tceArrecadacaoTipoCredito t
                  WHERE t.nrano = :ano AND t.nrmes IN (:meses));
DELETE FROM tceArrTipoCreditoPagamento
 WHERE idtcearrtipocredito IN (SELECT t.idtcearrtipocredito FROM tceArrecadacaoTipoCredito t
                  WHERE t.nrano = :ano AND t.nrmes IN (:meses));
DELETE FROM tceArrTipoCreditoPagReab
 WHERE idtcearrtipocredito IN (SELECT t.idtcearrtipocredito FROM tceArrecadacaoTipoCredito t
                  WHERE t.nrano = :ano AND t.nrmes IN (:meses));
DELETE FROM tceArrTipoCreditoPgtoCredito
 WHERE idtcearrtipocredito IN (SELECT t.idtcearrtipocredito FROM tceArrecadacaoTipoCredito t
                  WHERE t.nrano = :ano AND t.nrmes IN (:meses));
DELETE FROM tceArrTipoCreditoRetencao
 WHERE idtcearrtipocredito IN (SELECT t.idtcearrtipocredito FROM tceArrecadacaoTipoCredito t
                  WHERE t.nrano = :ano AND t.nrmes IN (:meses));
DELETE FROM tceArrecadacaoTipoCredito t
 WHERE t.nrano = :ano AND t.nrmes IN (:meses);
DELETE FROM tceArrTipoCreditoCredContribEst
 WHERE idtcearrtipocreditoest IN (SELECT t.idtcearrtipocreditoest FROM tceArrecadacaoTipoCreditoEst t
                  WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceArrTipoCreditoPagamentoEst
 WHERE idtcearrtipocreditoest IN (SELECT t.idtcearrtipocreditoest FROM tceArrecadacaoTipoCreditoEst t
                  WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceArrTipoCreditoRetencaoEst
 WHERE idtcearrtipocreditoest IN (SELECT t.idtcearrtipocreditoest FROM tceArrecadacaoTipoCreditoEst t
                  WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal);
DELETE FROM tceArrecadacaoTipoCreditoEst t
 WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal;
