-- Efetividade das notificações de comunicados: um registro por cadastro notificado (tribcomunicadocadastro),
-- com o contribuinte, o último e-mail de notificação, a situação da notificação, o valor notificado (débitos
-- do comunicado) e o valor pago depois da notificação (pagamentos não estornados das mesmas receitas de
-- parcela com data de pagamento a partir do envio do e-mail, ou da geração do comunicado sem e-mail).
-- O marcador FILTROS recebe o WHERE (período de geração do comunicado e filtros opcionais sobre tc, tcc e p).
select tcc.entidade                                          as entidade,
       tcc.exercicio                                         as exercicio,
       tcc.idcomunicado                                      as idComunicado,
       tcc.sequencia                                         as sequencia,
       tcc.tipocadastro                                      as tipoCadastro,
       tcc.cadastrogeral                                     as cadastroGeral,
       p.nome                                                as nome,
       p.cnpj_cpf                                            as cnpjCpf,
       email.emaildestinatario                               as emailDestinatario,
       cast(email.dataenvioemail as date)                    as dataEnvio,
       coalesce(tcc.situacaonotificacao, 'NAO_ENVIADA')      as situacaoNotificacao,
       coalesce(notificado.valor, 0)                         as valorNotificacao,
       coalesce(pago.valor, 0)                               as valorPagoAposNotificacao
  from tribcomunicadocadastro tcc
  join tribcomunicado tc
    on tc.entidade = tcc.entidade
   and tc.exercicio = tcc.exercicio
   and tc.idcomunicado = tcc.idcomunicado
  left join pessoa p
    on p.pessoa = tcc.pessoa
  left join lateral (select e.emaildestinatario, e.dataenvioemail
                       from tribcomunicadocadnotifemail e
                      where e.entidade = tcc.entidade
                        and e.exercicio = tcc.exercicio
                        and e.idcomunicado = tcc.idcomunicado
                        and e.sequencia = tcc.sequencia
                      order by e.dataenvioemail desc nulls last, e.id desc
                      limit 1) email
    on true
  left join lateral (select sum(coalesce(cd.valorprincipal, 0) + coalesce(cd.valorjuros, 0)
                                + coalesce(cd.valormulta, 0) + coalesce(cd.valorcorrecao, 0)) as valor
                       from tribcomunicadodebito cd
                      where cd.entidade = tcc.entidade
                        and cd.exercicio = tcc.exercicio
                        and cd.idcomunicado = tcc.idcomunicado
                        and cd.sequencia = tcc.sequencia) notificado
    on true
  left join lateral (select sum(coalesce(pd.valorpago, 0)) as valor
                       from tribcomunicadodebito cd
                       join tribpagamentodebito pd
                         on pd.iddebitoparcelareceita = cd.iddebitoparcelareceita
                       join tribpagamentobloqueto pb
                         on pb.idpagamentobloqueto = pd.idpagamentobloqueto
                       join tribpagamento pag
                         on pag.entidade = pb.entidade
                        and pag.exerciciopagamento = pb.exerciciopagamento
                        and pag.pagamento = pb.pagamento
                      where cd.entidade = tcc.entidade
                        and cd.exercicio = tcc.exercicio
                        and cd.idcomunicado = tcc.idcomunicado
                        and cd.sequencia = tcc.sequencia
                        and coalesce(pd.estorno, false) = false
                        and pag.datapagamento >= coalesce(cast(email.dataenvioemail as date), tc.datageracao)) pago
    on true
$[FILTROS]
 order by tcc.entidade, tcc.exercicio, tcc.idcomunicado, tcc.sequencia
