-- Limpeza da implantação de saldo do SIM-AM no exercício :exercicio (acrescentada pelo código à
-- limpeza da movimentação mensal quando o período começa em janeiro): apaga os lançamentos de
-- crédito e as inscrições em dívida ativa de implantação de saldos de exercícios anteriores
-- (operação 2) do exercício, com seus itens.
DELETE FROM tceDebitoLancCredito
 WHERE idtcelanccredito IN (SELECT t.idtcelanccredito FROM tceLancCredito t
                  WHERE t.idtipooperacaocredito = 2 AND t.nranocredito = :exercicio);
DELETE FROM tceRestituicaoLancCredito
 WHERE idtcerestlanccredito IN (SELECT t.idtcelanccredito FROM tceLancCredito t
                  WHERE t.idtipooperacaocredito = 2 AND t.nranocredito = :exercicio);
DELETE FROM tceRetencaoLancCredito
 WHERE idtcelanccredito IN (SELECT t.idtcelanccredito FROM tceLancCredito t
                  WHERE t.idtipooperacaocredito = 2 AND t.nranocredito = :exercicio);
DELETE FROM tceLancCredito t
 WHERE t.idtipooperacaocredito = 2 AND t.nranocredito = :exercicio;
DELETE FROM tceDebitoInscCreditoDA
 WHERE idtceinsccreditoda IN (SELECT t.idtceinsccreditoda FROM tceInscCreditoDA t
                  WHERE t.idtipooperacaocredito = 2 AND t.nranodivida = :exercicio);
DELETE FROM tceRestituicaoDA
 WHERE idtcerestda IN (SELECT t.idtceinsccreditoda FROM tceInscCreditoDA t
                  WHERE t.idtipooperacaocredito = 2 AND t.nranodivida = :exercicio);
DELETE FROM tceInscCreditoDA t
 WHERE t.idtipooperacaocredito = 2 AND t.nranodivida = :exercicio;
