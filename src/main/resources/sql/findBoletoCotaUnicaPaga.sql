-- Boletos do ano :exercicioBoleto da entidade :entidade ainda em aberto (não pagos, não cancelados,
-- que não são de cota única) de débitos cuja cota única já foi paga: algum débito das suas parcelas
-- tem um boleto de cota única pago. Os marcadores FILTROS_BOLETO (sobre b) e FILTROS_TDPR (sobre as
-- receitas de parcela tdpr do boleto) recebem os filtros opcionais, cada um começando por AND.
-- O chamador envolve o texto num COUNT(*) e acrescenta ORDER BY pelos apelidos entre aspas abaixo e a
-- paginação, por isso o texto termina sem ORDER BY.
SELECT b.idkey                              AS "id",
       b.entidade                           AS "entidade",
       b.exerciciobloqueto                  AS "exercicioBoleto",
       b.bloqueto                           AS "boleto",
       b.nossonumero                        AS "nossoNumero",
       b.tipobloqueto                       AS "tipoBoleto",
       b.pessoa                             AS "idPessoa",
       p.nome                               AS "nome",
       b.dataemissao                        AS "dataEmissao",
       b.datavencimento                     AS "dataVencimento",
       b.datalimitepagamento                AS "dataLimitePagamento",
       b.pago                               AS "pago",
       b.cancelado                          AS "cancelado",
       b.codigobarras                       AS "codigoBarras",
       COALESCE(b.valorprincipal, 0)        AS "valorPrincipal",
       COALESCE(b.valorjuros, 0)            AS "valorJuros",
       COALESCE(b.valormulta, 0)            AS "valorMulta",
       COALESCE(b.valorcorrecao, 0)         AS "valorCorrecao",
       COALESCE(b.valordesconto, 0)         AS "valorDesconto",
       COALESCE(b.valorhonorario, 0)        AS "valorHonorario"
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
