-- Débitos constituídos do cadastro tipoCadastro/cadastroGeral na entidade e exercício dados, por forma de pagamento
-- disponível na web (tribGuiaRecolhimentoFormaPag fpag, tribFormaPagamento fp) e receita: soma dos valores das
-- parcelas em aberto (tipo de situação 'A') que a forma cobre, vencimento da forma e percentuais de desconto da
-- receita; a cota única (tipo 'U') só entra com vencimento a partir de dataVencimento.
SELECT td.entidade                              AS entidade,
       td.exercicio                             AS exercicio,
       td.tipocadastro                          AS tipoCadastro,
       td.cadastrogeral                         AS cadastroGeral,
       td.guiarecolhimento                      AS guiaRecolhimento,
       tgr.descricao                            AS descricaoGuia,
       td.subdivida                             AS subdivida,
       td.iddebito                              AS idDebito,
       COALESCE(SUM(tdpr.valor), 0)             AS valor,
       COALESCE(SUM(tdpr.valorjuros), 0)        AS valorJuros,
       COALESCE(SUM(tdpr.valormulta), 0)        AS valorMulta,
       COALESCE(SUM(tdpr.valorcorrecao), 0)     AS valorCorrecao,
       COALESCE(SUM(tdpr.valordesconto), 0)     AS valorDesconto,
       fpag.vencimento                          AS vencimento,
       fp.formapagamento                        AS formaPagamento,
       fp.tipoformapagamento                    AS tipoFormaPagamento,
       fp.descricao                             AS descricaoFormaPagamento,
       tdpr.receita                             AS receita,
       COALESCE(MAX(gfr.desconto), 0)           AS desconto,
       COALESCE(MAX(gfr.descontojuros), 0)      AS descontoJuros,
       COALESCE(MAX(gfr.descontomulta), 0)      AS descontoMulta,
       COALESCE(MAX(gfr.descontocorrecao), 0)   AS descontoCorrecao,
       fp.ordememissao                          AS ordemEmissao,
       COALESCE(tgr.verificaformapagtodiferenciada, FALSE) AS verificaFormaPagtoDiferenciada,
       tcg.idkey                                AS idCadastro,
       p.nome                                   AS nome,
       td.parcelado                             AS parcelado
  FROM tribdebito td
  JOIN tribguiarecolhimento tgr
    ON tgr.entidade = td.entidade
   AND tgr.exercicio = td.exercicio
   AND tgr.guiarecolhimento = td.guiarecolhimento
  JOIN tribguiarecolhimentoformapag fpag
    ON fpag.tribguiarecolhimento_idkey = tgr.idkey
  JOIN tribformapagamento fp
    ON fp.formapagamento = fpag.formapagamento
  JOIN tribdebitoparcela tdp
    ON tdp.entidade = td.entidade
   AND tdp.exercicio = td.exercicio
   AND tdp.tipocadastro = td.tipocadastro
   AND tdp.cadastrogeral = td.cadastrogeral
   AND tdp.guiarecolhimento = td.guiarecolhimento
   AND tdp.subdivida = td.subdivida
  JOIN tribdebitoparcelareceita tdpr
    ON tdpr.entidade = tdp.entidade
   AND tdpr.exercicio = tdp.exercicio
   AND tdpr.tipocadastro = tdp.tipocadastro
   AND tdpr.cadastrogeral = tdp.cadastrogeral
   AND tdpr.guiarecolhimento = tdp.guiarecolhimento
   AND tdpr.subdivida = tdp.subdivida
   AND tdpr.parcela = tdp.parcela
  JOIN tribsituacaoparcela tsp
    ON tsp.situacaoparcela = tdp.situacaodebito
  JOIN tribtiposituacaoparcela ttsp
    ON ttsp.tiposituacaoparcela = tsp.tiposituacaoparcela
  LEFT JOIN tribguiaformapagreceita gfr
    ON gfr.entidade = td.entidade
   AND gfr.exercicio = td.exercicio
   AND gfr.guiarecolhimento = td.guiarecolhimento
   AND gfr.formapagamento = fp.formapagamento
   AND gfr.receita = tdpr.receita
  LEFT JOIN tribcadastrogeral tcg
    ON tcg.tipocadastro = td.tipocadastro
   AND tcg.cadastrogeral = td.cadastrogeral
  LEFT JOIN pessoa p
    ON p.pessoa = tcg.pessoa
 WHERE td.entidade = :entidade
   AND td.exercicio = :exercicio
   AND td.tipocadastro = :tipoCadastro
   AND td.cadastrogeral = :cadastroGeral
   AND td.constituido = 'S'
   AND COALESCE(fpag.disponivelweb, FALSE) = TRUE
   AND ttsp.tipo = 'A'
   AND (EXISTS (SELECT 1
                  FROM tribguiaformapagparcela gfp
                 WHERE gfp.entidade = td.entidade
                   AND gfp.exercicio = td.exercicio
                   AND gfp.guiarecolhimento = td.guiarecolhimento
                   AND gfp.formapagamento = fp.formapagamento
                   AND tdp.parcela BETWEEN gfp.parcelainicial AND gfp.parcelafinal)
        OR NOT EXISTS (SELECT 1
                         FROM tribguiaformapagparcela gfp
                        WHERE gfp.entidade = td.entidade
                          AND gfp.exercicio = td.exercicio
                          AND gfp.guiarecolhimento = td.guiarecolhimento
                          AND gfp.formapagamento = fp.formapagamento))
   AND (fp.tipoformapagamento <> 'U' OR fpag.vencimento >= :dataVencimento)
 GROUP BY td.entidade, td.exercicio, td.tipocadastro, td.cadastrogeral, td.guiarecolhimento, tgr.descricao,
          td.subdivida, td.iddebito, fpag.vencimento, fp.formapagamento, fp.tipoformapagamento, fp.descricao,
          tdpr.receita, fp.ordememissao, tgr.verificaformapagtodiferenciada, tcg.idkey, p.nome, td.parcelado
 ORDER BY fp.ordememissao, fp.formapagamento, tdpr.receita
