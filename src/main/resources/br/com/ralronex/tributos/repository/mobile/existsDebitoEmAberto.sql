-- Whether the CPF/CNPJ :cnpjCpf, as the pessoa or an owner of a cadastro (not logically excluded), has an
-- open parcela (situação of a type 'A' of TipoSituacaoParcela: 1, 22, 23, 24) of a constituted debt that
-- fell due before :dataBase.
SELECT EXISTS (SELECT 1
                 FROM pessoa pes
                 JOIN tribcadastrogeral ger
                   ON ger.pessoa = pes.pessoa
                   OR EXISTS (SELECT 1
                                FROM tribproprietario prop
                               WHERE prop.tribcadastrogeral_idkey = ger.idkey
                                 AND prop.pessoa = pes.pessoa)
                 JOIN tribdebito deb
                   ON deb.tipocadastro = ger.tipocadastro
                  AND deb.cadastrogeral = ger.cadastrogeral
                 JOIN tribdebitoparcela par
                   ON par.entidade = deb.entidade
                  AND par.exercicio = deb.exercicio
                  AND par.tipocadastro = deb.tipocadastro
                  AND par.cadastrogeral = deb.cadastrogeral
                  AND par.guiarecolhimento = deb.guiarecolhimento
                  AND par.subdivida = deb.subdivida
                 JOIN tribsituacaoparcela sp
                   ON sp.situacaoparcela = par.situacaodebito
                WHERE pes.cnpj_cpf = :cnpjCpf
                  AND COALESCE(ger.exclusaologica, 'N') = 'N'
                  AND deb.constituido = 'S'
                  AND sp.tiposituacaoparcela IN (1, 22, 23, 24)
                  AND par.datavencimento < :dataBase) AS existe
