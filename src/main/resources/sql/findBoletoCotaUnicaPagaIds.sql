-- Boletos do ano :exercicioBoleto da entidade :entidade ainda em aberto (não pagos, não cancelados,
-- que não são de cota única) de débitos cuja cota única já foi paga: algum débito das suas parcelas
-- tem um boleto de cota única pago. Os marcadores FILTROS_BOLETO (sobre b) e FILTROS_TDPR (sobre as
-- receitas de parcela tdpr do boleto) recebem os filtros opcionais, cada um começando por AND.
-- Só os ids (idkey) dos boletos.
SELECT b.idkey AS id
  FROM tribbloqueto b
  LEFT JOIN pessoa p
    ON p.pessoa = b.pessoa
 WHERE b.entidade = :entidade
   AND b.exerciciobloqueto = :exercicioBoleto
   AND COALESCE(b.pago, 'N') = 'N'
   AND COALESCE(b.cancelado, 'N') = 'N'
   AND COALESCE(b.tipobloqueto, 'P') <> 'U'
/*FILTROS_BOLETO*/
   AND EXISTS (SELECT 1
                 FROM tribbloquetodebito tbd
                 JOIN tribdebitoparcelareceita tdpr
                   ON tdpr.iddebitoparcelareceita = tbd.iddebitoparcelareceita
                WHERE tbd.entidade = b.entidade
                  AND tbd.exerciciobloqueto = b.exerciciobloqueto
                  AND tbd.bloqueto = b.bloqueto
/*FILTROS_TDPR*/
                  AND EXISTS (SELECT 1
                                FROM tribdebitoparcelareceita cutdpr
                                JOIN tribbloquetodebito cutbd
                                  ON cutbd.iddebitoparcelareceita = cutdpr.iddebitoparcelareceita
                                JOIN tribbloqueto cu
                                  ON cu.entidade = cutbd.entidade
                                 AND cu.exerciciobloqueto = cutbd.exerciciobloqueto
                                 AND cu.bloqueto = cutbd.bloqueto
                               WHERE cutdpr.entidade = tdpr.entidade
                                 AND cutdpr.exercicio = tdpr.exercicio
                                 AND cutdpr.tipocadastro = tdpr.tipocadastro
                                 AND cutdpr.cadastrogeral = tdpr.cadastrogeral
                                 AND cutdpr.guiarecolhimento = tdpr.guiarecolhimento
                                 AND cutdpr.subdivida = tdpr.subdivida
                                 AND cu.tipobloqueto = 'U'
                                 AND cu.pago = 'S'
                                 AND COALESCE(cu.cancelado, 'N') = 'N'))
