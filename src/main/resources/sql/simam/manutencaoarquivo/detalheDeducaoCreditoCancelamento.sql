-- Detalhe de um registro de Dedução de Crédito por cancelamento, remissão, anistia ou prescrição do
-- SIM-AM (tceDeducaoCredito, id = :idRegistro): as parcelas/receitas canceladas que o compõem
-- (tceDeducaoCancelamento), com o cancelamento de origem.
SELECT d.idCancelamento,
       d.tipoCadastro,
       d.cadastroGeral,
       d.exercicio,
       d.guiaRecolhimento,
       d.subdivida,
       d.parcela,
       d.valor
  FROM (
        SELECT tdc.idcancelamento AS idCancelamento,
               tdpr.tipocadastro AS tipoCadastro,
               tdpr.cadastrogeral AS cadastroGeral,
               tdpr.exercicio AS exercicio,
               tdpr.guiarecolhimento AS guiaRecolhimento,
               tdpr.subdivida AS subdivida,
               tdpr.parcela AS parcela,
               tdc.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tcededucaocancelamento tdc
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tdc.iddebitoparcelareceita
         WHERE tdc.idtcededucaocredito = :idRegistro) d
 ORDER BY d.idCancelamento, d.ordem
