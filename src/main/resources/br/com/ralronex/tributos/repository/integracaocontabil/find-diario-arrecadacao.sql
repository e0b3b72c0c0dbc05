-- Collection journal (diario de arrecadacao): the items of the accounting integration lots of
-- entidade :entidade, with the lot, the debit, the person, the tributo and its type and the
-- deduction operation. Placeholders, in order: the select list, extra conditions (each starting
-- with AND) and the order by clause.
select %s
  from loteintegracaocontabil lotecontabil
  join loteitemintegracaocontabil itemcontabil
    on itemcontabil.idlote = lotecontabil.id
  join tribdebito debito
    on debito.iddebito = itemcontabil.iddebito
  left join pessoa pessoa
    on pessoa.pessoa = itemcontabil.pessoa
  join tribreceita receita
    on receita.id = itemcontabil.idtributo
  left join tribtiporeceita receitatipo
    on receitatipo.tiporeceita = receita.tiporeceita
  left join tribtipooperacaotce operacaolote
    on operacaolote.idtipooperacaotce = itemcontabil.idtipooperacaodeducao
 where lotecontabil.entidade = :entidade
 %s
 %s
