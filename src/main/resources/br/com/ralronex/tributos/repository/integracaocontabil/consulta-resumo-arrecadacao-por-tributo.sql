-- Collection summary by tributo (receita) for the period :dataInicio to :dataFim: the amounts paid
-- (payment items not reversed, by payment date) and, flagged restituicao, the amounts refunded
-- (refunds made, situacao D, by refund date), one row per tributo and kind, with principal, juros,
-- multa, correcao, desconto and net value. The :FILTRO text is replaced by the caller with extra
-- conditions on x (empty today).
select x.tributo                                          as tributo,
       sum(x.valorprincipal)                              as valorprincipal,
       sum(x.valorjuros)                                  as valorjuros,
       sum(x.valormulta)                                  as valormulta,
       sum(x.valorcorrecao)                               as valorcorrecao,
       sum(x.valordesconto)                               as valordesconto,
       sum(x.valorprincipal + x.valorjuros + x.valormulta + x.valorcorrecao - x.valordesconto) as valorliquido,
       x.restituicao                                      as restituicao
  from (select receita.receita || ' - ' || receita.descricao as tributo,
               coalesce(pd.valorprincipal, 0)                as valorprincipal,
               coalesce(pd.valorjuros, 0)                    as valorjuros,
               coalesce(pd.valormulta, 0)                    as valormulta,
               coalesce(pd.valorcorrecao, 0)                 as valorcorrecao,
               coalesce(pd.valordesconto, 0)                 as valordesconto,
               pag.datapagamento                             as datamovimentacao,
               false                                         as restituicao
          from tribpagamento pag
          join tribpagamentobloqueto pb
            on pb.entidade = pag.entidade
           and pb.exerciciopagamento = pag.exerciciopagamento
           and pb.pagamento = pag.pagamento
          join tribpagamentodebito pd
            on pd.idpagamentobloqueto = pb.idpagamentobloqueto
          join tribdebitoparcelareceita dpr
            on dpr.iddebitoparcelareceita = pd.iddebitoparcelareceita
          join tribreceita receita
            on receita.entidade = dpr.entidade
           and receita.exercicio = dpr.exercicio
           and receita.receita = dpr.receita
         where coalesce(pd.estorno, false) = false
        union all
        select receita.receita || ' - ' || receita.descricao as tributo,
               coalesce(ddeb.valorprincipal, 0)              as valorprincipal,
               coalesce(ddeb.valorjuros, 0)                  as valorjuros,
               coalesce(ddeb.valormulta, 0)                  as valormulta,
               coalesce(ddeb.valorcorrecao, 0)               as valorcorrecao,
               coalesce(ddeb.valordesconto, 0)               as valordesconto,
               dev.data                                      as datamovimentacao,
               true                                          as restituicao
          from tribdevolucaocredito dev
          join tribdevolucaocreditodebito ddeb
            on ddeb.iddevolucaocredito = dev.iddevolucaocredito
          join tribdebitoparcelareceita dpr
            on dpr.iddebitoparcelareceita = ddeb.iddebitoparcelareceita
          join tribreceita receita
            on receita.entidade = dpr.entidade
           and receita.exercicio = dpr.exercicio
           and receita.receita = dpr.receita
         where dev.situacao = 'D') x
 where x.datamovimentacao between :dataInicio and :dataFim
 :FILTRO
 group by x.tributo, x.restituicao
 order by x.restituicao, x.tributo
