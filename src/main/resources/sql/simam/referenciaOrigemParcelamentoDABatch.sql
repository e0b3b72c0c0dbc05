-- Referência de origem dos parcelamentos no SIM-AM, dívida ativa: liga à inscrição de crédito em dívida ativa das parcelas de
-- origem (tceDebitoInscCreditoDA) as parcelas/receitas dos débitos novos gerados pelos parcelamentos da entidade
-- :entidade feitos até :dataFinal (tribParcelamentoDebitoOrigem: débito de origem e débito novo),
-- quando a parcela nova ainda não tem ligação e a de origem tem; a parcela nova fica com valor 0,
-- só como referência, e com o ano :anogerado e o mês :mesgerado da geração. Parcelas novas
-- em dívida ativa, situação legal diferente de 0. O código repete o comando até que nenhuma linha seja
-- inserida, o que alcança os reparcelamentos de parcelamentos. Cada parcela nova recebe uma só
-- ligação, a de menor id da origem.
INSERT INTO tceDebitoInscCreditoDA (idtceinsccreditoda, iddebitoparcelareceita, valor, anogerado, mesgerado)
SELECT ref.idtceinsccreditoda,
       ref.iddebitoparcelareceita,
       0,
       :anogerado,
       :mesgerado
  FROM (SELECT DISTINCT ON (tdprn.iddebitoparcelareceita)
               dlc.idtceinsccreditoda,
               tdprn.iddebitoparcelareceita
          FROM tribparcelamento tp
          JOIN tribparcelamentodebitoorigem pdo
            ON pdo.idparcelamento = tp.idparcelamento
          JOIN tribdebito tdo
            ON tdo.iddebito = pdo.iddebito
          JOIN tribdebitoparcelareceita tdpro
            ON tdpro.entidade = tdo.entidade
           AND tdpro.exercicio = tdo.exercicio
           AND tdpro.tipocadastro = tdo.tipocadastro
           AND tdpro.cadastrogeral = tdo.cadastrogeral
           AND tdpro.guiarecolhimento = tdo.guiarecolhimento
           AND tdpro.subdivida = tdo.subdivida
          JOIN tceDebitoInscCreditoDA dlc
            ON dlc.iddebitoparcelareceita = tdpro.iddebitoparcelareceita
          JOIN tribdebito tdn
            ON tdn.iddebito = pdo.iddebitonovo
          JOIN tribdebitoparcelareceita tdprn
            ON tdprn.entidade = tdn.entidade
           AND tdprn.exercicio = tdn.exercicio
           AND tdprn.tipocadastro = tdn.tipocadastro
           AND tdprn.cadastrogeral = tdn.cadastrogeral
           AND tdprn.guiarecolhimento = tdn.guiarecolhimento
           AND tdprn.subdivida = tdn.subdivida
          JOIN tribdebitoparcela tdpn
            ON tdpn.entidade = tdprn.entidade
           AND tdpn.exercicio = tdprn.exercicio
           AND tdpn.tipocadastro = tdprn.tipocadastro
           AND tdpn.cadastrogeral = tdprn.cadastrogeral
           AND tdpn.guiarecolhimento = tdprn.guiarecolhimento
           AND tdpn.subdivida = tdprn.subdivida
           AND tdpn.parcela = tdprn.parcela
         WHERE tp.entidade = :entidade
           AND tp.dataparcelamento <= :dataFinal
           AND COALESCE(tp.estornado, 'N') <> 'S'
           AND COALESCE(tdpn.situacaolegal, 0) <> 0
           AND NOT EXISTS (SELECT 1 FROM tceDebitoInscCreditoDA x
                            WHERE x.iddebitoparcelareceita = tdprn.iddebitoparcelareceita)
         ORDER BY tdprn.iddebitoparcelareceita, dlc.idtceinsccreditoda) ref
