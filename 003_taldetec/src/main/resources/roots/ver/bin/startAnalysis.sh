#!/bin/sh
# Analysis pipeline of this installation (bin/ of the app version's install directory). Every
# starter runs it: the LOCAL starter in the analysis folder with that folder as argument, a DRMAA
# job in the analysis folder with the install directory as argument, and the SSH session over ssh
# with the analysis folder as argument. It writes outputs/result.txt into the analysis folder
# (the analysis's name, workflow and samples from AnalysisData.json) and exits 0.
set -e
if [ ! -f AnalysisData.json ]; then
	cd "$1"
fi
mkdir -p outputs
{
	echo "Analysis folder: $(pwd)"
	grep -E '"(analysisName|workflowName|applicationType|sampleIds|sampleNames)"' AnalysisData.json
	echo "Finished: $(date)"
} > outputs/result.txt
echo "Wrote $(pwd)/outputs/result.txt"
