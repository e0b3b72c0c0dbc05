-- Items of the accounting integration lot :idLote grouped by tributo, classificacao, situacao
-- legal, deduction operation, tipo de tributo and person (idunico), with the summed tributo and
-- deduction amounts.
select receita.receita                               as tributo,
       max(receita.descricao)                        as descricaotributo,
       item.classificacaotributo                     as classificacaotributo,
       item.situacaolegal                            as situacaolegal,
       item.idtipooperacaodeducao                    as tipooperacaodeducao,
       item.tipotributo                              as tipotributo,
       coalesce(max(receita.inscrito), 0) = 1        as inscrito,
       item.idunicopessoa                            as idunicopessoa,
       coalesce(sum(item.valortributo), 0)           as valortributo,
       coalesce(sum(item.valordeducao), 0)           as valordeducao
  from loteitemintegracaocontabil item
  join tribreceita receita
    on receita.id = item.idtributo
 where item.idlote = :idLote
 group by receita.receita, item.classificacaotributo, item.situacaolegal, item.idtipooperacaodeducao,
          item.tipotributo, item.idunicopessoa
 order by receita.receita, item.classificacaotributo, item.situacaolegal
