-- Números de dívida disponíveis para atribuir a um registro SIM-AM sem nrDivida: as dívidas
-- inscritas (tceInscCreditoDA) do tipo de crédito :idTipoCredito até a data :dataLancamento (ano da
-- dívida até :anoLancamento), com o saldo da dívida até aquela data (valorSoma: inscrições menos
-- estornos, mais atualizações menos estornos, menos deduções mais estornos, menos arrecadações de
-- dívida ativa mais estornos). O código troca o marcador de formatação abaixo, sozinho na linha,
-- pela condição que exclui as dívidas já usadas pelo tipo de registro (sobre soma.nrDivida/
-- soma.nrAnoDivida) ou por um comentário quando não há condição. Maior saldo primeiro.
SELECT soma.nrDivida    AS nr,
       soma.nrAnoDivida AS nrAno,
       soma.valorSoma   AS valorSoma
  FROM (SELECT i.nrdivida    AS nrDivida,
               i.nranodivida AS nrAnoDivida,
               SUM(COALESCE(i.vlinscricao, 0))
               - COALESCE((SELECT SUM(ie.vlestorno) FROM tceInscCreditoDAEst ie
                            WHERE ie.nrdivida = i.nrdivida AND ie.nranodivida = i.nranodivida
                              AND ie.dtestorno <= :dataLancamento), 0)
               + COALESCE((SELECT SUM(a.vlatualizacao) FROM tceAtualizaMoneCredDA a
                            WHERE a.nrdivida = i.nrdivida AND a.nranodivida = i.nranodivida
                              AND a.dtatualizacao <= :dataLancamento), 0)
               - COALESCE((SELECT SUM(ae.vlestorno) FROM tceAtualizaMoneCredDAEst ae
                             JOIN tceAtualizaMoneCredDA a ON a.nratualizacao = ae.nratualizacao
                                                         AND a.nranoatualizacao = ae.nranoatualizacao
                            WHERE a.nrdivida = i.nrdivida AND a.nranodivida = i.nranodivida
                              AND ae.dtestorno <= :dataLancamento), 0)
               - COALESCE((SELECT SUM(d.vldeducao) FROM tceDeducaoCreditoDA d
                            WHERE d.nrdivida = i.nrdivida AND d.nranodivida = i.nranodivida
                              AND d.dtdeducao <= :dataLancamento), 0)
               + COALESCE((SELECT SUM(de.vlestorno) FROM tceDeducaoCreditoDAEst de
                             JOIN tceDeducaoCreditoDA d ON d.nrdeducao = de.nrdeducao
                                                       AND d.nranodeducao = de.nranodeducao
                            WHERE d.nrdivida = i.nrdivida AND d.nranodivida = i.nranodivida
                              AND de.dtestorno <= :dataLancamento), 0)
               - COALESCE((SELECT SUM(r.vlarrecadacao) FROM tceArrecadacaoTipoCredito r
                            WHERE r.nrdivida = i.nrdivida AND r.nranodivida = i.nranodivida
                              AND r.idtipoorigemreceita = 2
                              AND r.nrano * 100 + r.nrmes <= EXTRACT(YEAR FROM CAST(:dataLancamento AS DATE)) * 100
                                                           + EXTRACT(MONTH FROM CAST(:dataLancamento AS DATE))), 0)
               + COALESCE((SELECT SUM(re.vlestorno) FROM tceArrecadacaoTipoCreditoEst re
                             JOIN tceArrecadacaoTipoCredito r ON r.nrarrecadacao = re.nrarrecadacao
                                                             AND r.nranoarrecadacao = re.nranoarrecadacao
                            WHERE r.nrdivida = i.nrdivida AND r.nranodivida = i.nranodivida
                              AND r.idtipoorigemreceita = 2
                              AND re.dtestorno <= :dataLancamento), 0) AS valorSoma
          FROM tceInscCreditoDA i
         WHERE i.idtipocredito = :idTipoCredito
           AND i.dtinscricao <= :dataLancamento
           AND i.nranodivida <= :anoLancamento
           AND i.nrdivida IS NOT NULL
         GROUP BY i.nrdivida, i.nranodivida) soma
%s
 ORDER BY soma.valorSoma DESC, soma.nrAnoDivida DESC, soma.nrDivida DESC
