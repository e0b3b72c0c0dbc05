/* Condição EXISTS da consulta de carnês: o carnê tc tem débito com receita de parcela (tdpr) que atende ao filtro de
   débito posto no marcador (String.format, condições " and ..." sobre tdpr, usadas nos dois ramos): o débito do carnê
   (tribDebitoCarne) ou a parcela de um boleto do carnê (tribCarneBloqueto, tribBloquetoDebito), como o carnê gerado
   pelo programa (/api/carne/gerar) os liga. */
 and (exists (select 1
               from tribdebitocarne tdc
               join tribdebito td
                 on td.iddebito = tdc.iddebito
               join tribdebitoparcelareceita tdpr
                 on tdpr.entidade = td.entidade
                and tdpr.exercicio = td.exercicio
                and tdpr.tipocadastro = td.tipocadastro
                and tdpr.cadastrogeral = td.cadastrogeral
                and tdpr.guiarecolhimento = td.guiarecolhimento
                and tdpr.subdivida = td.subdivida
              where tdc.entidade = tc.entidade
                and tdc.exercicio = tc.exercicio
                and tdc.carne = tc.carne
                %1$s)
      or exists (select 1
                   from tribcarnebloqueto tcb
                   join tribbloquetodebito tbd
                     on tbd.entidade = tcb.entidade
                    and tbd.exerciciobloqueto = tcb.exercicio
                    and tbd.bloqueto = tcb.bloqueto
                   join tribdebitoparcelareceita tdpr
                     on tdpr.iddebitoparcelareceita = tbd.iddebitoparcelareceita
                  where tcb.entidade = tc.entidade
                    and tcb.exercicio = tc.exercicio
                    and tcb.carne = tc.carne
                    %1$s))
