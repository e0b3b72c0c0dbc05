-- Limpeza dos erros de importação do SIM-AM (triberrosimportacaosimam) do período: apaga os erros
-- gravados para os registros TCE de cada tipo (identificadorArquivo) cuja data cai entre
-- :dataInicial e :dataFinal; para a Arrecadação por Tipo de Crédito, que não tem data, os meses do
-- período no ano :ano. Num período de janeiro entram também os lançamentos e inscrições de
-- implantação de saldo (operação 2) do ano :ano.
DELETE FROM triberrosimportacaosimam e
 WHERE
    (e.identificadorarquivo = 'LANCAMENTO_CREDITO'
     AND e.idregistro IN (SELECT r.idtcelanccredito FROM tceLancCredito r
                           WHERE r.dtlancamento BETWEEN :dataInicial AND :dataFinal
                              OR (EXTRACT(MONTH FROM CAST(:dataInicial AS DATE)) = 1
                                  AND r.idtipooperacaocredito = 2 AND r.nranocredito = :ano)))
  OR
    (e.identificadorarquivo = 'ESTORNO_LANCAMENTO_CREDITO'
     AND e.idregistro IN (SELECT r.idtcelanccreditoest FROM tceLancCreditoEst r
                           WHERE r.dtestorno BETWEEN :dataInicial AND :dataFinal))
  OR
    (e.identificadorarquivo = 'ATUALIZACAO_MONETARIA_CREDITO'
     AND e.idregistro IN (SELECT r.idtceatualizamonecred FROM tceAtualizaMoneCred r
                           WHERE r.dtatualizacao BETWEEN :dataInicial AND :dataFinal))
  OR
    (e.identificadorarquivo = 'ESTORNO_ATUALIZACAO_MONETARIA_CREDITO'
     AND e.idregistro IN (SELECT r.idtceatualizamonecredest FROM tceAtualizaMoneCredEst r
                           WHERE r.dtestorno BETWEEN :dataInicial AND :dataFinal))
  OR
    (e.identificadorarquivo = 'DEDUCAO_CREDITO'
     AND e.idregistro IN (SELECT r.idtcededucaocredito FROM tceDeducaoCredito r
                           WHERE r.dtdeducao BETWEEN :dataInicial AND :dataFinal))
  OR
    (e.identificadorarquivo = 'ESTORNO_DEDUCAO_CREDITO'
     AND e.idregistro IN (SELECT r.idtcededucaocreditoest FROM tceDeducaoCreditoEst r
                           WHERE r.dtestorno BETWEEN :dataInicial AND :dataFinal))
  OR
    (e.identificadorarquivo = 'INSCRICAO_CREDITO_DIVIDA_ATIVA'
     AND e.idregistro IN (SELECT r.idtceinsccreditoda FROM tceInscCreditoDA r
                           WHERE r.dtinscricao BETWEEN :dataInicial AND :dataFinal
                              OR (EXTRACT(MONTH FROM CAST(:dataInicial AS DATE)) = 1
                                  AND r.idtipooperacaocredito = 2 AND r.nranodivida = :ano)))
  OR
    (e.identificadorarquivo = 'ESTORNO_INSCRICAO_CREDITO_DIVIDA_ATIVA'
     AND e.idregistro IN (SELECT r.idtceinsccreditodaest FROM tceInscCreditoDAEst r
                           WHERE r.dtestorno BETWEEN :dataInicial AND :dataFinal))
  OR
    (e.identificadorarquivo = 'ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA'
     AND e.idregistro IN (SELECT r.idtceatualizamonecredda FROM tceAtualizaMoneCredDA r
                           WHERE r.dtatualizacao BETWEEN :dataInicial AND :dataFinal))
  OR
    (e.identificadorarquivo = 'ESTORNO_ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA'
     AND e.idregistro IN (SELECT r.idtceatualizamonecreddaest FROM tceAtualizaMoneCredDAEst r
                           WHERE r.dtestorno BETWEEN :dataInicial AND :dataFinal))
  OR
    (e.identificadorarquivo = 'DEDUCAO_CREDITO_DIVIDA_ATIVA'
     AND e.idregistro IN (SELECT r.idtcededucaocreditoda FROM tceDeducaoCreditoDA r
                           WHERE r.dtdeducao BETWEEN :dataInicial AND :dataFinal))
  OR
    (e.identificadorarquivo = 'ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA'
     AND e.idregistro IN (SELECT r.idtcededucaocreditodaest FROM tceDeducaoCreditoDAEst r
                           WHERE r.dtestorno BETWEEN :dataInicial AND :dataFinal))
  OR
    (e.identificadorarquivo = 'ARRECADACAO_TIPO_CREDITO'
     AND e.idregistro IN (SELECT r.idtcearrtipocredito FROM tceArrecadacaoTipoCredito r
                           WHERE r.nrano = :ano
                                AND r.nrmes BETWEEN EXTRACT(MONTH FROM CAST(:dataInicial AS DATE))
                                                AND EXTRACT(MONTH FROM CAST(:dataFinal AS DATE))))
  OR
    (e.identificadorarquivo = 'ESTORNO_ARRECADACAO_TIPO_CREDITO'
     AND e.idregistro IN (SELECT r.idtcearrtipocreditoest FROM tceArrecadacaoTipoCreditoEst r
                           WHERE r.dtestorno BETWEEN :dataInicial AND :dataFinal))
