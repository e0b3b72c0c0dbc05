/* Condição EXISTS da consulta de carnês: o carnê tc tem débito (tribDebitoCarne) com receita de parcela (tdpr) que
   atende ao filtro de débito posto no marcador (String.format, condições " and ..." sobre tdpr). */
 and exists (select 1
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
                %s)
