/* Filtro dos sub-relatórios Bloqueto e CotaUnica do carnê (acrescentado ao filtro do carnê, alias carne): o carnê
   tem boleto com vencimento a partir da data do 1º marcador (hoje, aaaa-mm-dd) ligado a parcela de débito cujo tipo
   de situação não é o do 2º marcador (baixado, 'B'). */
 and exists (select 1
               from tribcarnebloqueto cbf
               join tribbloqueto bf
                 on bf.entidade = cbf.entidade
                and bf.exerciciobloqueto = cbf.exercicio
                and bf.bloqueto = cbf.bloqueto
               join tribbloquetodebito bdf
                 on bdf.entidade = bf.entidade
                and bdf.exerciciobloqueto = bf.exerciciobloqueto
                and bdf.bloqueto = bf.bloqueto
               join tribdebitoparcelareceita rf
                 on rf.iddebitoparcelareceita = bdf.iddebitoparcelareceita
               join tribdebitoparcela pf
                 on pf.entidade = rf.entidade
                and pf.exercicio = rf.exercicio
                and pf.tipocadastro = rf.tipocadastro
                and pf.cadastrogeral = rf.cadastrogeral
                and pf.guiarecolhimento = rf.guiarecolhimento
                and pf.subdivida = rf.subdivida
                and pf.parcela = rf.parcela
               join tribsituacaoparcela sf
                 on sf.situacaoparcela = pf.situacaodebito
               join tribtiposituacaoparcela tsf
                 on tsf.tiposituacaoparcela = sf.tiposituacaoparcela
              where cbf.entidade = carne.entidade
                and cbf.exercicio = carne.exercicio
                and cbf.carne = carne.carne
                and bf.datavencimento >= '%s'
                and tsf.tipo <> '%s')
