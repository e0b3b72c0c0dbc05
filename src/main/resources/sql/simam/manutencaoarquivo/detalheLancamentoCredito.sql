-- Detalhe de um registro de Lançamento de Crédito do SIM-AM (tceLancCredito, id = :idRegistro):
-- os débitos lançados (tceDebitoLancCredito), as restituições (tceRestituicaoLancCredito) e as
-- retenções contábeis (tceRetencaoLancCredito) que compõem o registro, uma linha por item.
SELECT d.origem,
       d.idDebito,
       d.exercicio,
       d.tipoCadastro,
       d.cadastroGeral,
       d.guiaRecolhimento,
       d.subdivida,
       d.parcela,
       d.receita,
       d.idDevolucaoCredito,
       d.idRetencaoContabil,
       d.valor
  FROM (SELECT 'DEBITO'                  AS origem,
               td.iddebito               AS idDebito,
               tdpr.exercicio            AS exercicio,
               tdpr.tipocadastro         AS tipoCadastro,
               tdpr.cadastrogeral        AS cadastroGeral,
               tdpr.guiarecolhimento     AS guiaRecolhimento,
               tdpr.subdivida            AS subdivida,
               tdpr.parcela              AS parcela,
               tdpr.receita              AS receita,
               CAST(NULL AS BIGINT)      AS idDevolucaoCredito,
               CAST(NULL AS BIGINT)      AS idRetencaoContabil,
               tdlc.valor                AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tcedebitolanccredito tdlc
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tdlc.iddebitoparcelareceita
          LEFT JOIN tribdebito td
            ON td.entidade = tdpr.entidade
           AND td.exercicio = tdpr.exercicio
           AND td.tipocadastro = tdpr.tipocadastro
           AND td.cadastrogeral = tdpr.cadastrogeral
           AND td.guiarecolhimento = tdpr.guiarecolhimento
           AND td.subdivida = tdpr.subdivida
         WHERE tdlc.idtcelanccredito = :idRegistro
        UNION ALL
        SELECT 'RESTITUICAO',
               td.iddebito,
               tdpr.exercicio,
               tdpr.tipocadastro,
               tdpr.cadastrogeral,
               tdpr.guiarecolhimento,
               tdpr.subdivida,
               tdpr.parcela,
               tdpr.receita,
               trlc.iddevolucaocredito,
               CAST(NULL AS BIGINT),
               trlc.valor,
               tdpr.iddebitoparcelareceita
          FROM tcerestituicaolanccredito trlc
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = trlc.iddebitoparcelareceita
          LEFT JOIN tribdebito td
            ON td.entidade = tdpr.entidade
           AND td.exercicio = tdpr.exercicio
           AND td.tipocadastro = tdpr.tipocadastro
           AND td.cadastrogeral = tdpr.cadastrogeral
           AND td.guiarecolhimento = tdpr.guiarecolhimento
           AND td.subdivida = tdpr.subdivida
         WHERE trlc.idtcerestlanccredito = :idRegistro
        UNION ALL
        SELECT 'RETENCAO',
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT),
               CAST(NULL AS VARCHAR(20)),
               CAST(NULL AS BIGINT),
               trc.idretencaocontabil,
               trc.valor,
               trc.idretencaocontabil
          FROM tceretencaolanccredito trl
          JOIN tceretencaocontabil trc
            ON trc.idretencaocontabil = trl.idretencaocontabil
         WHERE trl.idtcelanccredito = :idRegistro) d
 ORDER BY d.origem, d.ordem, d.idDevolucaoCredito
