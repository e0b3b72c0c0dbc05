-- FROM part of the collection by cadastral data queries: the debit parcel revenues (tdpr) paid by
-- payments (tp) not reversed, with the cadastro geral (tcg), the contribuinte (pessoa), the
-- tributo (tr), the bairro, the bank account of the payment (cb) and, for cadastros imobiliarios
-- (tci), the setor (tribsetor) and quadra (tribsetorquadra). The caller puts its select list
-- before this text and replaces the WHERE_FILTER marker at the end with its WHERE clause.
  from tribpagamento tp
  join tribpagamentobloqueto pb
    on pb.entidade = tp.entidade
   and pb.exerciciopagamento = tp.exerciciopagamento
   and pb.pagamento = tp.pagamento
  join tribpagamentodebito pd
    on pd.idpagamentobloqueto = pb.idpagamentobloqueto
   and coalesce(pd.estorno, false) = false
  join tribdebitoparcelareceita tdpr
    on tdpr.iddebitoparcelareceita = pd.iddebitoparcelareceita
  join tribcadastrogeral tcg
    on tcg.tipocadastro = tdpr.tipocadastro
   and tcg.cadastrogeral = tdpr.cadastrogeral
  left join pessoa pessoa
    on pessoa.pessoa = tcg.pessoa
  join tribreceita tr
    on tr.entidade = tdpr.entidade
   and tr.exercicio = tdpr.exercicio
   and tr.receita = tdpr.receita
  left join bairro bairro
    on bairro.idkey = tcg.bairro_idkey
  left join contabancaria cb
    on cb.entidade = tp.entidade
   and cb.contabancaria = tp.contabancaria
  left join tribcadastroimobiliario tci
    on tci.tribcadastrogeral_idkey = tcg.idkey
  left join tribsetor tribsetor
    on tribsetor.idkey = tci.tribsetor_idkey
  left join tribsetorquadra tribsetorquadra
    on tribsetorquadra.tribsetor_idkey = tci.tribsetor_idkey
   and tribsetorquadra.quadra = tci.quadra_inscricaocadastral
[WHERE_FILTER]
