-- Deductions (items of debt cancellations, tribcancelamentodebitoitem, not reversed) of entidade :entidade
-- cancelled between :dataInicial and :dataFinal whose tipo de dedução (of the item's or the cancellation's
-- motivo, or of the cancellation) is :tipoMovimento; the derived table filtro carries the receita's credit
-- type (tribreceitatipo.classificacaoreceitatipo), the tipo de dedução, the situação legal and the value, and
-- filtro_pes is the contribuinte of the cadastro. :anoFinal is bound by the caller but not needed here.
-- Summary: the first format placeholder receives the grouped label columns (over filtro, tcrt = credit
-- type, tmd = motivo, cgt = ato, each ending with a comma) or nothing for the grand total; the second the
-- filter (\" and ...\" over filtro and filtro_pes) followed by the GROUP BY of those columns.
SELECT %s
       COALESCE(SUM(filtro.valor), 0) AS valortotal
  FROM (SELECT cd.datacancelamento                                   AS datasituacao,
               cd.entidade                                           AS entidade,
               COALESCE(tcdi.motivodesconto, cd.motivocancelamento)  AS motivodesconto,
               COALESCE(md.idato, cd.idato)                          AS idato,
               cd.motivo                                             AS motivo,
               COALESCE(tcdi.situacaolegal, tdp.situacaolegal, 0)    AS situacaolegal,
               trt.classificacaoreceitatipo                          AS idTipoCredito,
               td.tipodeducao                                        AS idTipoDeducaoCredito,
               td.descricao                                          AS tipodeducao_descr,
               tdpr.receita                                          AS receita,
               tr.descricao                                          AS receita_descr,
               cg.pessoa                                             AS pessoa,
               COALESCE(tcdi.valor, 0)                               AS valor
          FROM tribcancelamentodebito cd
          JOIN tribcancelamentodebitoitem tcdi
            ON tcdi.entidade = cd.entidade
           AND tcdi.exercicio = cd.exercicio
           AND tcdi.idcancelamento = cd.idcancelamento
          LEFT JOIN tribmotivodesconto md
            ON md.motivodesconto = COALESCE(tcdi.motivodesconto, cd.motivocancelamento)
          JOIN tribtipodeducao td
            ON td.tipodeducao = COALESCE(md.tipodeducao, cd.tipodeducao)
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tcdi.iddebitoparcelareceita
          JOIN tribdebitoparcela tdp
            ON tdp.entidade = tdpr.entidade
           AND tdp.exercicio = tdpr.exercicio
           AND tdp.tipocadastro = tdpr.tipocadastro
           AND tdp.cadastrogeral = tdpr.cadastrogeral
           AND tdp.guiarecolhimento = tdpr.guiarecolhimento
           AND tdp.subdivida = tdpr.subdivida
           AND tdp.parcela = tdpr.parcela
          LEFT JOIN tribreceita tr
            ON tr.entidade = tdpr.entidade
           AND tr.exercicio = tdpr.exercicio
           AND tr.receita = tdpr.receita
          LEFT JOIN tribreceitatipo trt
            ON trt.tiporeceita = tr.tiporeceita
          LEFT JOIN tribcadastrogeral cg
            ON cg.tipocadastro = tdpr.tipocadastro
           AND cg.cadastrogeral = tdpr.cadastrogeral
         WHERE cd.entidade = :entidade
           AND cd.datacancelamento BETWEEN :dataInicial AND :dataFinal
           AND td.tipodeducao = :tipoMovimento
           AND COALESCE(tcdi.estornado, 'N') <> 'S') filtro
  LEFT JOIN pessoa filtro_pes
    ON filtro_pes.pessoa = filtro.pessoa
  LEFT JOIN tribclassificacaoreceitatipo tcrt
    ON tcrt.classificacaoreceitatipo = filtro.idTipoCredito
  LEFT JOIN tribmotivodesconto tmd
    ON tmd.motivodesconto = filtro.motivodesconto
  LEFT JOIN cgato cgt
    ON cgt.idato = filtro.idato
   AND cgt.entidade = filtro.entidade
 WHERE 1 = 1
 %s
