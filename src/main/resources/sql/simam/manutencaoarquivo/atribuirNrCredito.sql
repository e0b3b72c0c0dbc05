-- Números de crédito disponíveis para atribuir a um registro SIM-AM sem nrCredito: os créditos
-- lançados (tceLancCredito) do tipo de crédito :idTipoCredito até a data :dataLancamento (ano do
-- crédito até :anoLancamento), com o saldo do crédito até aquela data (valorSoma: lançamentos menos
-- estornos, mais atualizações menos estornos, menos deduções mais estornos, menos inscrições em
-- dívida ativa mais estornos, menos arrecadações de crédito não inscrito mais estornos). O código
-- troca o marcador de formatação abaixo pela condição que exclui os créditos já usados pelo tipo de
-- registro (sobre soma.nrCredito/soma.nrAnoCredito). Maior saldo primeiro.
SELECT soma.nrCredito    AS nr,
       soma.nrAnoCredito AS nrAno,
       soma.valorSoma    AS valorSoma
  FROM (SELECT lc.nrcredito    AS nrCredito,
               lc.nranocredito AS nrAnoCredito,
               SUM(COALESCE(lc.vllancamento, 0))
               - COALESCE((SELECT SUM(e.vlestorno) FROM tceLancCreditoEst e
                            WHERE e.nrcredito = lc.nrcredito AND e.nranocredito = lc.nranocredito
                              AND e.dtestorno <= :dataLancamento), 0)
               + COALESCE((SELECT SUM(a.vlatualizacao) FROM tceAtualizaMoneCred a
                            WHERE a.nrcredito = lc.nrcredito AND a.nranocredito = lc.nranocredito
                              AND a.dtatualizacao <= :dataLancamento), 0)
               - COALESCE((SELECT SUM(ae.vlestorno) FROM tceAtualizaMoneCredEst ae
                             JOIN tceAtualizaMoneCred a ON a.nratualizacao = ae.nratualizacao
                                                       AND a.nranoatualizacao = ae.nranoatualizacao
                            WHERE a.nrcredito = lc.nrcredito AND a.nranocredito = lc.nranocredito
                              AND ae.dtestorno <= :dataLancamento), 0)
               - COALESCE((SELECT SUM(d.vldeducao) FROM tceDeducaoCredito d
                            WHERE d.nrcredito = lc.nrcredito AND d.nranocredito = lc.nranocredito
                              AND d.dtdeducao <= :dataLancamento), 0)
               + COALESCE((SELECT SUM(de.vlestorno) FROM tceDeducaoCreditoEst de
                             JOIN tceDeducaoCredito d ON d.nrdeducao = de.nrdeducao
                                                     AND d.nranodeducao = de.nranodeducao
                            WHERE d.nrcredito = lc.nrcredito AND d.nranocredito = lc.nranocredito
                              AND de.dtestorno <= :dataLancamento), 0)
               - COALESCE((SELECT SUM(i.vlinscricao) FROM tceInscCreditoDA i
                            WHERE i.nrcredito = lc.nrcredito AND i.nranocredito = lc.nranocredito
                              AND i.dtinscricao <= :dataLancamento), 0)
               + COALESCE((SELECT SUM(ie.vlestorno) FROM tceInscCreditoDAEst ie
                             JOIN tceInscCreditoDA i ON i.nrdivida = ie.nrdivida
                                                    AND i.nranodivida = ie.nranodivida
                            WHERE i.nrcredito = lc.nrcredito AND i.nranocredito = lc.nranocredito
                              AND ie.dtestorno <= :dataLancamento), 0)
               - COALESCE((SELECT SUM(r.vlarrecadacao) FROM tceArrecadacaoTipoCredito r
                            WHERE r.nrcredito = lc.nrcredito AND r.nranocredito = lc.nranocredito
                              AND r.idtipoorigemreceita = 1
                              AND r.nrano * 100 + r.nrmes <= EXTRACT(YEAR FROM CAST(:dataLancamento AS DATE)) * 100
                                                           + EXTRACT(MONTH FROM CAST(:dataLancamento AS DATE))), 0)
               + COALESCE((SELECT SUM(re.vlestorno) FROM tceArrecadacaoTipoCreditoEst re
                             JOIN tceArrecadacaoTipoCredito r ON r.nrarrecadacao = re.nrarrecadacao
                                                             AND r.nranoarrecadacao = re.nranoarrecadacao
                            WHERE r.nrcredito = lc.nrcredito AND r.nranocredito = lc.nranocredito
                              AND r.idtipoorigemreceita = 1
                              AND re.dtestorno <= :dataLancamento), 0) AS valorSoma
          FROM tceLancCredito lc
         WHERE lc.idtipocredito = :idTipoCredito
           AND lc.dtlancamento <= :dataLancamento
           AND lc.nranocredito <= :anoLancamento
           AND lc.nrcredito IS NOT NULL
         GROUP BY lc.nrcredito, lc.nranocredito) soma
%s
 ORDER BY soma.valorSoma DESC, soma.nrAnoCredito DESC, soma.nrCredito DESC
